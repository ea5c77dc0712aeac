package ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.prinerex.telugutextstickerswp.StickerPackListActivity;

/**
 * Stops the rating prompt for good and opens the app's store page.
 */
public class RateNowListener implements DialogInterface.OnClickListener {
    public final SharedPreferences.Editor editor;
    public final StickerPackListActivity activity;

    public RateNowListener(SharedPreferences.Editor editor, StickerPackListActivity activity) {
        this.editor = editor;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // apply saves in the background and returns at once, so the store page opens without
        // waiting on disk.
        editor.putBoolean("dontShowAgain", true).apply();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
