/*
 * RecyclerView adapter for the pack list. It binds each pack's name, publisher info and added mark
 * into an inflated row and passes row taps to clickListener. It reads the packs from the list it
 * was given, so a change to isWhitelisted appears only after the adapter is told to redraw.
 */
package com.prinerex.telugutextstickerswp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import data.StickerPack;
import ui.PackClickListener;

/**
 * One row a pack: its name, its publisher info and, when it is added, the added mark.
 */
public class StickerPackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final ArrayList<StickerPack> stickerPacks;
    /**
     * Must be set before a row is tapped; a tap while it is null throws a NullPointerException.
     */
    public PackClickListener clickListener;

    public StickerPackListAdapter(ArrayList<StickerPack> stickerPacks) {
        this.stickerPacks = stickerPacks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract;
        // views are looked up by id at bind time.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_pack_list_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final StickerPack pack = stickerPacks.get(position);
        holder.itemView.<TextView>findViewById(R.id.tvPackName).setText(pack.name);
        holder.itemView.<TextView>findViewById(R.id.tvPackPublisher).setText(pack.publisherInfo);
        holder.itemView.findViewById(R.id.tvPackAdded).setVisibility(pack.isWhitelisted ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(view -> clickListener.onPackClick(pack));
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }
}
