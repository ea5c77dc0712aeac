package ui;

import android.content.DialogInterface;

/**
 * Closes the rating prompt; it comes back on the next launch.
 */
public class RateLaterListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // dontShowAgain stays unset, unlike in RateNowListener, so the prompt can show again.
        dialog.dismiss();
    }
}
