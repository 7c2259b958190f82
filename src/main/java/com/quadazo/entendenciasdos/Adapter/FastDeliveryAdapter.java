/*
 * Shows fixed shortcut tiles, each with a title and a bundled drawable icon. Tapping a tile maps
 * its title to a hard-coded store listing and opens a confirmation dialog whose button opens that
 * link in a viewing app. "Tendencias" and eight other exact titles open a dialog, and any other
 * title does nothing. "Nombres IA", "F1 Stickers" and "Messi" all open the same listing. The click
 * path runs from onBindViewHolder to onItemClicked, then showLinkDialog, then openUrl.
 */
package com.quadazo.entendenciasdos.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadazo.entendenciasdos.Domain.FastDeliveryDomain;
import com.quadazo.entendenciasdos.R;
import com.quadazo.entendenciasdos.ViewHolder.FastDeliveryItemViewHolder;

import java.util.ArrayList;

public class FastDeliveryAdapter extends RecyclerView.Adapter<FastDeliveryItemViewHolder> {

    /**
     * Tile list held by reference; bind positions and click positions both index into it.
     */
    ArrayList<FastDeliveryDomain> items;

    /**
     * Closes the dialog first, then hands the parsed link to any app that can view it.
     */
    private static void openUrl(Dialog dialog, String url, Context context, View view) {
        dialog.dismiss();
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void onItemClicked(int position, Context context, View view) {
        // Only "Tendencias" skips this block and reaches the call at the end. Every other title is
        // compared in order: a match shows its dialog and returns, and an unmatched title returns
        // without any dialog.
        if (!this.items.get(position).getTitle().equals("Tendencias")) {
            if (this.items.get(position).getTitle().equals("Nombres IA")) {
                showLinkDialog("https://play.google.com/store/apps/details?id=com.example.stickers.trendstwo", context);
                return;
            } else if (this.items.get(position).getTitle().equals("Streamers")) {
                showLinkDialog("https://play.google.com/store/apps/details?id=com.example.stickers.streamers", context);
                return;
            } else if (this.items.get(position).getTitle().equals("F1 Stickers")) {
                showLinkDialog("https://play.google.com/store/apps/details?id=com.example.stickers.trendstwo", context);
                return;
            } else if (this.items.get(position).getTitle().equals("LGBT+")) {
                showLinkDialog("https://play.google.com/store/apps/details?id=com.example.stickers.pride", context);
                return;
            } else if (this.items.get(position).getTitle().equals("Navidad")) {
                showLinkDialog("https://play.google.com/store/apps/details?id=com.example.stickers.christmas", context);
                return;
            } else if (this.items.get(position).getTitle().equals("Apps")) {
                // This entry opens a developer page rather than a single app listing.
                showLinkDialog("https://play.google.com/store/apps/dev?id=0000000000000000000", context);
                return;
            } else if (this.items.get(position).getTitle().equals("Uno Game")) {
                showLinkDialog("https://play.google.com/store/apps/details?id=com.example.stickers.cardgame", context);
                return;
            } else if (this.items.get(position).getTitle().equals("Messi")) {
                showLinkDialog("https://play.google.com/store/apps/details?id=com.example.stickers.trendstwo", context);
                return;
            } else if (this.items.get(position).getTitle().equals("Michis")) {
                showLinkDialog("https://play.google.com/store/apps/details?id=com.example.stickers.cats", context);
                return;
            } else {
                // Unknown titles are ignored, so a tile added without a branch here does nothing
                // when tapped.
                return;
            }
        }
        showLinkDialog("https://play.google.com/store/apps/details?id=com.example.stickers.trends", context);
    }

    /**
     * Each call builds a new dialog. The button's lambda keeps this dialog and url, so dismissing
     * it closes the right one.
     */
    public void showLinkDialog(String url, Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_goto_url);
        dialog.findViewById(R.id.dialog_goto_botton).setOnClickListener(view -> openUrl(dialog, url, context, view));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onBindViewHolder(@NonNull FastDeliveryItemViewHolder holder, int position) {
        Context context = holder.itemLayout.getContext();
        // The cast requires the row's context to be an Activity; any other context makes binding
        // throw ClassCastException.
        Activity activity = (Activity) context;
        holder.titleText.setText(this.items.get(position).getTitle());
        // The item's image is a drawable looked up by its resource name
        int id = holder.itemView.getContext().getResources().getIdentifier(this.items.get(position).getImageName(), "drawable", holder.itemView.getContext().getPackageName());
        Glide.with(holder.itemView.getContext()).load(id).into(holder.iconImage);
        // The lambda keeps the position from this bind and reads the title again at click time.
        holder.itemLayout.setOnClickListener(view -> onItemClicked(position, context, view));
    }

    @NonNull
    @Override
    public FastDeliveryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FastDeliveryItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fast_delivery_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public FastDeliveryAdapter(ArrayList<FastDeliveryDomain> items) {
        this.items = items;
    }
}
