/*
 * Turns a list of app entries into RecyclerView rows. Each real entry shows its title and an icon
 * loaded from a URL, and tapping the row opens a dialog whose button opens the entry's link.
 * Entries titled "elementoRelleno" show only an empty filler view and have no click handling. The
 * click path runs from onBindViewHolder to onItemClicked, which reads the link from items, then to
 * showLinkDialog, which passes it to openUrl when the button is pressed.
 */
package com.quadazo.entendenciasdos.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quadazo.entendenciasdos.Domain.AppsDomain;
import com.quadazo.entendenciasdos.R;
import com.quadazo.entendenciasdos.ViewHolder.AppsItemViewHolder;

import java.util.ArrayList;

public class AppsAdapter extends RecyclerView.Adapter<AppsItemViewHolder> {

    /**
     * Shared entry list held by reference; bind positions index into it and getItemCount returns
     * its size, so a null list fails as soon as the adapter is counted.
     */
    ArrayList<AppsDomain> items;

    /**
     * Dismisses the dialog before starting the ACTION_VIEW intent, so the dialog is already closed
     * when the target app takes over.
     */
    private static void openUrl(Dialog dialog, String url, Context context, View view) {
        dialog.dismiss();
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The position is the one captured when the row was bound, and the link is looked up from
     * items at click time.
     */
    private void onItemClicked(int position, Context context, View view) {
        showLinkDialog(items.get(position).getLink(), context);
    }

    public void showLinkDialog(String url, Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_goto_url);
        // The listener closes over this dialog and url, so each dialog opens only the link it was
        // created for.
        dialog.findViewById(R.id.dialog_goto_botton).setOnClickListener(view -> openUrl(dialog, url, context, view));
        // Tapping outside closes the dialog without opening anything.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onBindViewHolder(@NonNull AppsItemViewHolder holder, int position) {
        Context context = holder.itemLayout.getContext();
        // Filler entries only show the empty placeholder view
        if (this.items.get(position).getTitle().equals("elementoRelleno")) {
            holder.fillerLayout.setVisibility(View.VISIBLE);
            holder.loadingView.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.GONE);
            // A recycled holder may still carry a real row's listener.
            holder.itemLayout.setOnClickListener(null);
        } else {
            holder.fillerLayout.setVisibility(View.GONE);
            // The loading view stays visible until one of the Glide listener callbacks below hides
            // it.
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.titleText.setText(this.items.get(position).getTitle());
            String imageUrl = this.items.get(position).getImageUrl();
            RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean isFirstResource) {
                    holder.iconImage.setImageResource(R.drawable.onyx_icon_placeholder_background);
                    holder.loadingView.setVisibility(View.GONE);
                    // Handled here, so Glide does not clear the placeholder with its empty error
                    // drawable.
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.loadingView.setVisibility(View.GONE);
                    // Returning false lets Glide put the loaded drawable into iconImage itself.
                    return false;
                }
            };
            Glide.with(holder.itemView.getContext()).load(imageUrl).addListener(requestListener).into(holder.iconImage);
            // Replaces any listener left on a recycled holder, and captures this bind's position.
            holder.itemLayout.setOnClickListener(view -> onItemClicked(position, context, view));
        }
    }

    @Override
    @NonNull
    public AppsItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppsItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public AppsAdapter(ArrayList<AppsDomain> items) {
        this.items = items;
    }
}
