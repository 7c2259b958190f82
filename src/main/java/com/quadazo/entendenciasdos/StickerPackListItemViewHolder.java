/*
 * Holds the views of one sticker_pack_list_item row, looked up once by ID in the constructor so
 * that StickerPackListAdapter can fill them on every bind without searching the view tree again.
 */
package com.quadazo.entendenciasdos;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Represents each list item in the sticker packs list.
 */
public class StickerPackListItemViewHolder extends RecyclerView.ViewHolder {
    final View rootView;
    final LinearLayout detailsContainer;
    /**
     * Public, unlike the other fields; the adapter clears this container and refills it with
     * preview thumbnails on each bind.
     */
    public final LinearLayout stickerPreviewContainer;
    final TextView titleText;
    final TextView subtitleText;
    final TextView priceText;
    final TextView stickerCountText;
    final ImageView primaryBadge;
    final ImageView secondaryBadge;
    /**
     * The adapter resets hiddenIcon to gone and visibleIcon to visible on every bind.
     */
    final ImageView hiddenIcon;
    final ImageView visibleIcon;



    StickerPackListItemViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        titleText = itemView.findViewById(R.id.sticker_pack_title);
        subtitleText = itemView.findViewById(R.id.sticker_pack_publisher);
        priceText = itemView.findViewById(R.id.sticker_pack_price);
        detailsContainer = itemView.findViewById(R.id.details_container);
        hiddenIcon = itemView.findViewById(R.id.hidden);
        visibleIcon = itemView.findViewById(R.id.visible);
        stickerCountText = itemView.findViewById(R.id.sticker_count);
        stickerPreviewContainer = itemView.findViewById(R.id. sticker_packs_container);
        secondaryBadge = itemView.findViewById( R.id.secondary_badge);
        primaryBadge = itemView.findViewById( R.id.primary_badge);

    }
}
