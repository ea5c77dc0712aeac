/*
 * Robolectric tests of the sticker pack list screen, each built through Screens.list(): the rows
 * it shows, the details intent a row tap starts, the intent each menu item starts, and the launch
 * count at which the rating prompt appears. The rating test depends on launches within one test
 * adding up, so the prompt's state must outlive each activity.
 */
package com.prinerex.telugutextstickerswp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import data.StickerPack;

@RunWith(RobolectricTestRunner.class)
public class StickerPackListActivityTest {

    @Test
    public void launcherOpensListWithBothPacks() {
        final StickerPackListActivity list = Screens.list().get();
        // Exactly two packs are expected, counted from the adapter rather than from laid-out
        // children.
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // Rows are read by position, so this and the next check also pin the order of the packs.
        assertEquals("Telugu Greetings", ((TextView) Screens.row(list, 0).findViewById(R.id.tvPackName)).getText().toString());
        assertEquals("Telugu Replies", ((TextView) Screens.row(list, 1).findViewById(R.id.tvPackName)).getText().toString());
    }

    @Test
    public void tapOpensDetailsOfThatPack() {
        final StickerPackListActivity list = Screens.list().get();
        // Row index 1 is the second pack, which the check below expects to have identifier "2".
        Screens.row(list, 1).performClick();
        final Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The pack travels as a Parcelable under "extra_sticker_pack_data".
        assertEquals("2", ((StickerPack) intent.getParcelableExtra("extra_sticker_pack_data")).identifier);
    }

    @Test
    public void menuItemsSendTheirIntents() {
        final StickerPackListActivity list = Screens.list().get();
        // Each pair holds a menu item id and the data string its started intent must carry.
        final Object[][] links = {
                {R.id.menu_rate_app, "market://details?id=com.prinerex.telugutextstickerswp"},
                {R.id.menu_more_apps, "http://play.google.com/store/apps/dev?id=DEVELOPER_ID"},
                {R.id.menu_send_feedback, "https://forms.gle/FORM_ID"},
                {R.id.menu_sticker_request, "https://forms.gle/FORM_ID"},
                {R.id.menu_privacy_policy, "https://stickers.example/apps/telugu-stickers-privacy-policy.html"},
                {R.id.menu_disclaimer, "https://stickers.example/apps/sticker-bro-disclaimer.html"}};
        for (final Object[] link : links) {
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // intent from its own click.
            assertTrue(shadowOf(list).clickMenuItem((Integer) link[0]));
            assertEquals(link[1], shadowOf(list).getNextStartedActivity().getDataString());
        }
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_share_app));
        // The started intent wraps the share intent under EXTRA_INTENT, as a chooser does, so the
        // text is read from the inner one.
        final Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I use Telugu Text Stickers App"));
    }

    @Test
    public void ratingPromptFromThirdLaunchUntilRateNow() {
        Screens.list();
        Screens.list();
        // No dialog after two launches; the third launch below is the first to show the prompt.
        assertEquals(null, ShadowDialog.getLatestDialog());
        Screens.list();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        final StickerPackListActivity fourth = Screens.list().get();
        // A different dialog object shows that declining with the negative button brings the
        // prompt back on the next launch.
        assertTrue(ShadowDialog.getLatestDialog() != prompt);
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted to the main thread by the click run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.prinerex.telugutextstickerswp", shadowOf(fourth).getNextStartedActivity().getDataString());
        Screens.list();
        // Still the same dialog after a fifth launch: once the positive button has been pressed,
        // no new prompt is shown.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }
}
