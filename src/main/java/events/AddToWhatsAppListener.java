package events;

import android.view.View;

import com.prinerex.telugutextstickerswp.StickerPackDetailsActivity;

import ui.ProgressCallback;

/**
 * "Add to WhatsApp": starts the pack's download, which then hands the pack to WhatsApp.
 */
public class AddToWhatsAppListener implements View.OnClickListener {
    public final StickerPackDetailsActivity activity;

    public AddToWhatsAppListener(int type, StickerPackDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A new task is made on every click, since an AsyncTask executes only once. The task is
        // kept in downloadTask so Cancel can reach it.
        activity.downloadTask = new StickerPackDetailsActivity.StickerDownloadTask(activity, new ProgressCallback());
        activity.downloadTask.execute();
    }
}
