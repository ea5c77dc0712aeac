/*
 * Dialog button handler that dismisses the given DialogFragment, which removes the fragment from
 * its manager instead of only hiding its dialog.
 */
package ui;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

/**
 * Closes the dialog fragment.
 */
public class DialogOkListener implements DialogInterface.OnClickListener {
    public final DialogFragment fragment;

    public DialogOkListener(DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dismiss();
    }
}
