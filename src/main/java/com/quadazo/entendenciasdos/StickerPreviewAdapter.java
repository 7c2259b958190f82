/*
 * Shows every sticker in one pack as a square grid cell. onCreateViewHolder sizes each image to
 * itemWidth, and onBindViewHolder fills it from the sticker's asset URI. All cells share one click
 * listener, which can read the sticker's position from the image view's tag. On API 29 and above,
 * Glide loads the image and a listener hides the progress bar when loading ends; on older versions
 * the URI is set directly. The item count follows the pack's sticker list, so that list's size and
 * order decide what the grid shows.
 */
package com.quadazo.entendenciasdos;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class StickerPreviewAdapter extends RecyclerView.Adapter<StickerPreviewViewHolder> {

    private final int gridColumns;
    private final LayoutInflater inflater;
    private final int itemWidth;
    private final StickerPack stickerPack;
    private final int placeholderResId;
    /**
     * One listener shared by every cell; the Integer tag set during binding tells it which sticker
     * was tapped.
     */
    final View.OnClickListener clickListener;

    @Override
    public void onBindViewHolder(@NonNull StickerPreviewViewHolder holder, int position) {
        Sticker sticker = this.stickerPack.getStickers().get(position);
        Context context = holder.imageView.getContext();
        // The placeholder goes in first, so a reused view never shows an earlier image while the
        // new one loads.
        holder.imageView.setImageResource(placeholderResId);
        holder.imageView.setTag(Integer.valueOf(position));
        holder.imageView.setOnClickListener(clickListener);
        // The highlight background is only set here, for highlighted packs.
        if (this.stickerPack.highlighted) {
            holder.imageView.setBackgroundResource(R.drawable.sticker_preview_background);
        }
        // A sticker with an empty file name keeps the placeholder, and its progress bar is left as
        // it was.
        if (!TextUtils.isEmpty(sticker.imageFileName)) {
            if (Build.VERSION.SDK_INT >= 29) {
                // Glide decodes WebP stickers, including animated ones; the progress bar hides once loading ends
                CenterInside centerInside = new CenterInside();
                // CenterInside is applied to static images and, through
                // WebpDrawableTransformation, to animated WebP. optionalTransform skips it for
                // resource types it cannot handle instead of failing.
                Glide.with(context).asDrawable().load(StickerPackLoader.buildStickerAssetUri(this.stickerPack.identifier, this.stickerPack.getStickers().get(position).imageFileName)).optionalTransform(centerInside).optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerInside)).addListener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide still deliver the result to the target.
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.imageView);

            } else {
                holder.progressBar.setVisibility(View.GONE);
                // Below API 29 the progress bar is hidden first, and ImageView decodes the asset
                // URI itself.
                holder.imageView.setImageURI(StickerPackLoader.buildStickerAssetUri(this.stickerPack.identifier, this.stickerPack.getStickers().get(position).imageFileName));
            }
        }
    }

    @Override
    @NonNull
    public StickerPreviewViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        StickerPreviewViewHolder stickerPreviewViewHolder = new StickerPreviewViewHolder(this.inflater.inflate(R.layout.sticker_image_item, viewGroup, false));
        ViewGroup.LayoutParams layoutParams = stickerPreviewViewHolder.imageView.getLayoutParams();
        // Width and height both use itemWidth, so each cell is square; for example, an itemWidth
        // of 200 gives a 200 by 200 pixel cell.
        layoutParams.width = this.itemWidth;
        layoutParams.height = this.itemWidth;
        stickerPreviewViewHolder.imageView.setLayoutParams(layoutParams);
        // The 5 pixel side padding leaves a 190 pixel wide drawing area in a 200 pixel cell, which
        // keeps a gap between neighbouring columns.
        stickerPreviewViewHolder.imageView.setPadding(5, 0, 5, 0);
        return stickerPreviewViewHolder;
    }

    @Override
    public int getItemCount() {
        return this.stickerPack.getStickers().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every position its own view type. RecyclerView only reuses
        // a holder for the same view type, so here it only reuses one for the same position.
        return position;
    }


    public StickerPreviewAdapter(LayoutInflater layoutInflater, int placeholderResId, int itemWidth, int gridColumns, StickerPack stickerPack, View.OnClickListener onClickListener) {
        this.itemWidth = itemWidth;
        this.gridColumns = gridColumns;
        this.inflater = layoutInflater;
        this.placeholderResId = placeholderResId;
        this.stickerPack = stickerPack;
        this.clickListener = onClickListener;
    }
}
