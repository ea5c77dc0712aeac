package ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;

/**
 * Opens WhatsApp's store page.
 */
public class PlayLinkClickListener implements DialogInterface.OnClickListener {
    public final DialogFragment fragment;

    public PlayLinkClickListener(DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This always opens WhatsApp's page, never WhatsApp Business's. Without an app handling
        // market: links, startActivity throws ActivityNotFoundException.
        fragment.requireActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
    }
}
