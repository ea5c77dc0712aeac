/*
 * Robolectric tests that open the details screen through Screens. They check its grid, its
 * publisher dialog, the download, cancelling, the handling of the add result, and what the content
 * provider then serves. Each test runs against a fresh local HTTP server over stubs/stickers,
 * reached through the "stickers.url" property that one test rewrites. Tests that expect the add
 * request call WhatsApp.install first; without it, a finished download ends in the update-WhatsApp
 * toast. Files that the download writes are checked directly in the files directory.
 */
package com.prinerex.telugutextstickerswp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.JsonReader;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stickerserver.StickerServer;
import whatsapp.WhatsApp;

@RunWith(RobolectricTestRunner.class)
public class StickerPackDetailsActivityTest {

    /**
     * Provider URIs are built from this prefix and a matcher path such as "metadata" or
     * "stickers_asset/1/greetings_1.webp".
     */
    private static final String PROVIDER = "content://" + StickerContentProvider.AUTHORITY + "/";
    /**
     * The three stickers and the tray icon of the first pack, whose identifier is "1": every file
     * its download should write.
     */
    private static final String[] GREETINGS_FILES = {"greetings_1.webp", "greetings_2.webp", "greetings_3.webp", "tray_greetings.png"};
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, so handlers that one test adds, such as the delayed
        // greetings_1.webp, do not affect the next.
        server = StickerServer.start(new File("stubs/stickers"));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void showsPackGridAndPublisherRow() {
        final StickerPackDetailsActivity details = Screens.details(0);
        assertEquals("Telugu Greetings", details.getSupportActionBar().getTitle());
        final RecyclerView grid = details.findViewById(R.id.recyclerView);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Sticker Bro", ((TextView) details.findViewById(R.id.tvPublisherInfo)).getText().toString());
        // android.R.id.home is the action bar's Up arrow, which has to finish the screen.
        assertTrue(shadowOf(details).clickMenuItem(android.R.id.home));
        assertTrue(details.isFinishing());
        assertEquals(View.GONE, Screens.details(1).findViewById(R.id.llPublisherInfo).getVisibility());
    }

    @Test
    public void publisherRowShowsCreditsAndWebsite() {
        final StickerPackDetailsActivity details = Screens.details(0);
        // The row opens an AlertDialog with the pack's credits as its message and a negative
        // button that opens the website.
        details.findViewById(R.id.llPublisherInfo).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lettering by Sticker Bro", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://stickers.example/apps/sticker-bro.html", shadowOf(details).getNextStartedActivity().getDataString());
        // Pack 1's dialog is opened through the handler itself; it has a different message and no
        // visible website button.
        Screens.details(1).onPublisherInfoClick(null);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("These stickers are created by Arun Rao", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void addDownloadsPackAndAsksWhatsApp() throws Exception {
        // Makes WhatsApp count as installed, so the add ends in the ENABLE_STICKER_PACK request
        // rather than the update toast.
        WhatsApp.install();
        final StickerPackDetailsActivity details = Screens.details(0);
        // Two runs: adding a pack that is already downloaded must show progress again and reach
        // the add request again.
        for (int attempt = 0; attempt < 2; attempt++) {
            details.findViewById(R.id.btnAddToWhatsApp).performClick();
            final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals("Downloading stickers", shadowOf(progress).getTitle());
            // Waits for the background download to start the request with code 200; peek leaves it
            // queued for the get below.
            Screens.waitFor(() -> shadowOf(details).peekNextStartedActivityForResult().requestCode == 200);
            // The started intent carries the WhatsApp intent in EXTRA_INTENT, as a chooser does.
            final Intent intent = shadowOf(details).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
            // The id extra is the pack's identifier "1", not its list position 0.
            assertEquals("1", intent.getStringExtra("sticker_pack_id"));
            assertEquals("Telugu Greetings", intent.getStringExtra("sticker_pack_name"));
            assertEquals(StickerContentProvider.AUTHORITY, intent.getStringExtra("sticker_pack_authority"));
        }
        for (final String fileName : GREETINGS_FILES) {
            assertTrue(fileName, new File(details.getFilesDir(), fileName).exists());
        }
        // After two adds data.json still holds one pack, so adding again replaces the entry
        // instead of repeating it.
        try (JsonReader reader = new JsonReader(new FileReader(new File(details.getFilesDir(), "data.json")))) {
            assertEquals(1, data.StickerPackListReader.read(reader).size());
        }
        // The provider serves the downloaded pack, and nothing of a pack that data.json lacks
        final ContentResolver resolver = details.getContentResolver();
        try (Cursor packs = resolver.query(Uri.parse(PROVIDER + "metadata"), null, null, null, null);
             Cursor stickers = resolver.query(Uri.parse(PROVIDER + "stickers/1"), null, null, null, null);
             Cursor other = resolver.query(Uri.parse(PROVIDER + "metadata/2"), null, null, null, null)) {
            assertTrue(packs.moveToFirst());
            assertEquals("Sticker Bro", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_publisher")));
            assertEquals("tray_greetings.png", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_icon")));
            // Exactly one row, although the bundled list has more packs, because only downloaded
            // packs are in data.json.
            assertEquals(1, packs.getCount());
            assertTrue(stickers.moveToLast());
            assertEquals(3, stickers.getCount());
            assertEquals("greetings_3.webp", stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
            assertEquals(0, other.getCount());
        }
        try (InputStream in = resolver.openInputStream(Uri.parse(PROVIDER + "stickers_asset/1/greetings_1.webp"))) {
            // The served bytes equal the stub file, so the download stored it unchanged.
            assertArrayEquals(Files.readAllBytes(new File("stubs/stickers/greetings_1.webp").toPath()), in.readAllBytes());
        }
        // replies_1.webp is not in pack 1's list, so the provider refuses it.
        try (InputStream in = resolver.openInputStream(Uri.parse(PROVIDER + "stickers_asset/1/replies_1.webp"))) {
            throw new AssertionError("a file that the pack does not list was served");
        } catch (FileNotFoundException expected) {
            // refused
        }
    }

    @Test
    public void failedDownloadAndMissingWhatsAppShowToasts() throws Exception {
        // The real server URL is kept for restoring; the "missing/" prefix sends downloads to
        // paths the server does not serve.
        final String serverUrl = System.getProperty("stickers.url");
        System.setProperty("stickers.url", serverUrl + "missing/");
        final StickerPackDetailsActivity details = Screens.details(0);
        details.findViewById(R.id.btnAddToWhatsApp).performClick();
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        // With the URL restored the download completes, and with no WhatsApp installed it ends in
        // the update prompt.
        System.setProperty("stickers.url", serverUrl);
        details.findViewById(R.id.btnAddToWhatsApp).performClick();
        // Waits for a count of 2, because getLatestToast is already non-null from the first
        // failure.
        Screens.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(details.getString(R.string.add_pack_fail_prompt_update_whatsapp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelStopsDownloadBeforeNextFile() throws Exception {
        // requested shows that the first file's request has begun; cancelled holds back that
        // response until Cancel has been clicked.
        final CountDownLatch requested = new CountDownLatch(1);
        final CountDownLatch cancelled = new CountDownLatch(1);
        // The first sticker is served only once Cancel has been clicked
        server.createContext("/greetings_1.webp", exchange -> {
            requested.countDown();
            try {
                cancelled.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Wrapped because the handler may throw only IOException as a checked exception.
                throw new IOException(e);
            }
            // Once released, the file is served whole, so the transfer already in flight
            // completes.
            StickerServer.serve(exchange, new File("stubs/stickers/greetings_1.webp"));
        });
        final StickerPackDetailsActivity details = Screens.details(0);
        details.findViewById(R.id.btnAddToWhatsApp).performClick();
        assertTrue(requested.await(5, TimeUnit.SECONDS));
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the cancel run on the main thread before the held response is released.
        shadowOf(Looper.getMainLooper()).idle();
        cancelled.countDown();
        // A cancelled AsyncTask also reaches FINISHED once its cancellation callback has run.
        Screens.waitFor(() -> details.downloadTask.getStatus() == AsyncTask.Status.FINISHED);
        for (final String fileName : GREETINGS_FILES) {
            // Only greetings_1.webp exists: the file already in flight is kept, while the other
            // two stickers and the tray icon are never fetched.
            assertEquals(fileName, fileName.equals("greetings_1.webp"), new File(details.getFilesDir(), fileName).exists());
        }
    }

    @Test
    public void cancelledAddShowsFailureDialog() {
        final StickerPackDetailsActivity details = Screens.details(0);
        // A cancelled result that carries validation_error shows no failure dialog.
        details.onActivityResult(200, Activity.RESULT_CANCELED, new Intent().putExtra("validation_error", "invalid"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(details.getSupportFragmentManager().findFragmentByTag("sticker_pack_not_added"));
        for (final int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // A cancelled result without extras shows the "sticker_pack_not_added" dialog, and
            // each of its two buttons must dismiss it.
            details.onActivityResult(200, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idle();
            final Dialog dialog = ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("sticker_pack_not_added")).getDialog();
            ((AlertDialog) dialog).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(details.getSupportFragmentManager().findFragmentByTag("sticker_pack_not_added"));
        }
        // One of the buttons opened WhatsApp's market page.
        assertEquals("market://details?id=com.whatsapp", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void addedPackShowsAsAddedOnBothScreens() throws Exception {
        WhatsApp.install();
        final ActivityController<StickerPackListActivity> list = Screens.list();
        // The details screen is built from the list controller, so both screens can be paused and
        // resumed later.
        final ActivityController<StickerPackDetailsActivity> details = Screens.details(list, 0);
        final View button = details.get().findViewById(R.id.btnAddToWhatsApp);
        // Waits because the button is not visible right after setup.
        Screens.waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        Screens.waitFor(() -> shadowOf(details.get()).peekNextStartedActivityForResult().requestCode == 200);
        // Lets the WhatsApp side answer the pending add request.
        WhatsApp.answer(details.get());
        // Pausing and resuming triggers the added-state check that the waits below observe: the
        // added text shows and the button hides.
        details.pause().resume();
        Screens.waitFor(() -> details.get().findViewById(R.id.tvAlreadyAdded).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, button.getVisibility());
        // The list checks again on resume as well; only the pack in row 0 was added, so row 1
        // keeps its mark hidden.
        list.pause().resume();
        Screens.waitFor(() -> Screens.row(list.get(), 0).findViewById(R.id.tvPackAdded).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, Screens.row(list.get(), 1).findViewById(R.id.tvPackAdded).getVisibility());
    }
}
