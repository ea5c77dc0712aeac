package ui;

import android.content.DialogInterface;

import com.prinerex.telugutextstickerswp.StickerPackDetailsActivity;

/**
 * The progress dialog's Cancel: stops the download before its next file.
 */
public class CancelDownloadListener implements DialogInterface.OnClickListener {
    public final StickerPackDetailsActivity.StickerDownloadTask task;

    public CancelDownloadListener(StickerPackDetailsActivity.StickerDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel(true) also interrupts the worker thread. A file already being fetched is still
        // saved, but no later file is.
        task.cancel(true);
    }
}
