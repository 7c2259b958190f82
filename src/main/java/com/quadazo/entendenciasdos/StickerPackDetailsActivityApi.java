/*
 * Takes the pack from the static StickerApplication.stickerPackApi field instead of the Intent, so
 * that field must be set before this screen starts. The header views are filled once in onCreate;
 * the sticker grid uses an anonymous adapter over the same stickers list, three columns wide, and
 * each cell shows its progress view until Glide finishes or fails.
 */
package com.quadazo.entendenciasdos;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quadazo.entendenciasdos.Api.Sticker;
import com.quadazo.entendenciasdos.Api.StickerPackApi;

import java.util.List;

/**
 * Shows the online pack that the trends list put in StickerApplication.stickerPackApi: name,
 * publisher, sticker count, tray icon and one cell per sticker, loaded from its URL.
 */
public class StickerPackDetailsActivityApi extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details_api);
        // A null field here throws on the next line, as it also does after process death, when
        // static fields start out empty again.
        StickerPackApi stickerPack = StickerApplication.stickerPackApi;
        List<Sticker> stickers = stickerPack.getStickers();

        ((TextView) findViewById(R.id.api_details_title)).setText(stickerPack.name);
        ((TextView) findViewById(R.id.api_details_author)).setText(getResources().getText(R.string.pack_developer) + " " + stickerPack.publisher);
        ((TextView) findViewById(R.id.api_details_count)).setText(getResources().getText(R.string.detailsTotal) + " " + stickers.size());
        Glide.with(this).load(stickerPack.trayImageUri).into((ImageView) findViewById(R.id.api_details_tray));

        RecyclerView recyclerView = findViewById(R.id.api_details_sticker_list);
        // Three columns, so 10 stickers fill four rows and the last row holds one.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The empty anonymous subclass is needed because RecyclerView.ViewHolder is
                // abstract.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_image_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Views are looked up on every bind because this holder caches none.
                ImageView image = holder.itemView.findViewById(R.id.sticker_preview);
                View progress = holder.itemView.findViewById(R.id.sticker_preview_progress);
                // getEncodedUri is the load model; the listener only hides the progress view, and
                // returning false lets Glide still set the image or run its error handling.
                Glide.with(image.getContext()).load(stickers.get(position).getEncodedUri()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(image);
            }

            @Override
            public int getItemCount() {
                return stickers.size();
            }
        });
    }
}
