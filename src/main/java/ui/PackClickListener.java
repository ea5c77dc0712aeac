/*
 * Click target for list rows, invoked by the list adapter with the row's pack rather than as a
 * View listener. It starts the details screen with that pack parcelled under
 * "extra_sticker_pack_data".
 */
package ui;

import android.content.Intent;

import com.prinerex.telugutextstickerswp.StickerPackDetailsActivity;
import com.prinerex.telugutextstickerswp.StickerPackListActivity;

import data.StickerPack;

/**
 * Opens the details of the tapped pack.
 */
public class PackClickListener {
    public final StickerPackListActivity activity;

    public PackClickListener(StickerPackListActivity activity) {
        this.activity = activity;
    }

    public void onPackClick(StickerPack pack) {
        activity.startActivity(new Intent(activity, StickerPackDetailsActivity.class).putExtra("extra_sticker_pack_data", pack));
    }
}
