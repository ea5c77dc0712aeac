/*
 * Dialog button handler that sends ACTION_VIEW for the publisherWebsite of the details activity's
 * stickerPackData, read at click time.
 */
package ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.prinerex.telugutextstickerswp.StickerPackDetailsActivity;

/**
 * Opens the pack's publisher website.
 */
public class WebsiteClickListener implements DialogInterface.OnClickListener {
    public final StickerPackDetailsActivity activity;

    public WebsiteClickListener(StickerPackDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.stickerPackData.publisherWebsite)));
    }
}
