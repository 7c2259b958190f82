/*
 * Binds each ResponseDTO to a row of api_sticker_pack_list_item. onCreateViewHolder inflates the
 * row and ViewHolder caches its three views; onBindViewHolder fills title and publisher and adds
 * up to five Glide previews; a tap on the row calls OnContainerLayoutClickedListener with that
 * row's pack. The list is held by reference, so after changing it the caller must call the
 * adapter's notify methods.
 */
package com.quadazo.entendenciasdos.Api;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadazo.entendenciasdos.R;

import java.util.List;

/**
 * Lists the online packs of Trends.json: name, publisher and the first stickers, loaded from
 * their URLs. A tap on a row hands its pack to the container listener.
 */
public class StickerPackListAdapterApi extends RecyclerView.Adapter<StickerPackListAdapterApi.ViewHolder> {

    /**
     * The caller's list itself; adapter positions index straight into it.
     */
    private final List<ResponseDTO> stickerPacks;
    /**
     * Called on every row tap; a null listener throws when a row is tapped.
     */
    private final OnContainerLayoutClickedListener containerClickedListener;

    public StickerPackListAdapterApi(Context context, List<ResponseDTO> stickerPacks,
                                     OnAddButtonClickedListener onAddButtonClickedListener,
                                     OnContainerLayoutClickedListener onContainerLayoutClickedListener,
                                     Activity activity) {
        this.stickerPacks = stickerPacks;
        this.containerClickedListener = onContainerLayoutClickedListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the row's layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.api_sticker_pack_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ResponseDTO pack = stickerPacks.get(position);
        Context context = holder.itemView.getContext();
        holder.titleText.setText(pack.getName());
        holder.publisherText.setText(pack.getPublisher());

        // Recycled rows keep the previews of their last pack until they are cleared.
        holder.previewContainer.removeAllViews();
        List<StickersDTO> stickers = pack.getStickers();
        // Each preview is a square of this many pixels on both sides.
        int size = context.getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        // The null check gives a pack with no stickers list zero previews, and Math.min caps the
        // rest, e.g. 3 stickers give 3 previews and 12 give 5.
        for (int i = 0; stickers != null && i < Math.min(5, stickers.size()); i++) {
            ImageView preview = new ImageView(context);
            preview.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            // Glide loads the sticker's uri string asynchronously and sets the result into this
            // view when it arrives.
            Glide.with(context).load(stickers.get(i).getUri()).into(preview);
            holder.previewContainer.addView(preview);
        }

        // The lambda captures this bind's pack, so a recycled row reports the pack it shows now,
        // not the one it showed before.
        holder.itemView.setOnClickListener(v -> containerClickedListener.onContainerClicked(pack));
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }

    public interface OnAddButtonClickedListener {
    }

    public interface OnContainerLayoutClickedListener {
        void onContainerClicked(ResponseDTO stickerPackResponseDTO);
    }

    /**
     * Looks the views up once per row so that later binds don't search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView publisherText;
        final LinearLayout previewContainer;

        ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.api_pack_title);
            publisherText = itemView.findViewById(R.id.api_pack_publisher);
            previewContainer = itemView.findViewById(R.id.api_pack_previews);
        }
    }
}
