/*
 * Holds the sticker preview image and its loading progress bar. Both are looked up once from the
 * inflated item layout, so binding does not search the view tree again.
 */
package com.quadazo.entendenciasdos;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

class StickerPreviewViewHolder extends RecyclerView.ViewHolder {

    final ImageView imageView;
    public final ProgressBar progressBar;

    StickerPreviewViewHolder(View view) {
        super(view);
        this.imageView = view.findViewById(R.id.sticker_preview);
        this.progressBar = view.findViewById(R.id.sticker_preview_progress);
    }
}
