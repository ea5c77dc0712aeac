/*
 * Grid adapter for one pack's stickers. It creates a plain ImageView per cell and has Glide load
 * each image by URL, formed from the server base followed by the sticker's file name, so the grid
 * shows network images rather than downloaded files.
 */
package ui;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import data.StickerPack;
import data.StickerPackUtils;

/**
 * One square image cell a sticker, loaded from the sticker server.
 */
public class StickerGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final StickerPack stickerPack;

    public StickerGridAdapter(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (100 * parent.getResources().getDisplayMetrics().density)));
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base is read on every bind, so a changed "stickers.url" applies to the next cells
        // bound.
        Glide.with(holder.itemView)
                .load(StickerPackUtils.stickerFileUrlBase() + stickerPack.stickers.get(position).fileName)
                .into((ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return stickerPack.stickers.size();
    }
}
