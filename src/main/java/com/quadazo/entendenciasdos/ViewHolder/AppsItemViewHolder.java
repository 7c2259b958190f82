/*
 * Holds the views of one apps list row, looked up once when the holder is created so binding code
 * can reuse them. The row has a filler, a content area and a loading view alongside the title and
 * icon. findViewById returns null for any id missing from the inflated layout.
 */
package com.quadazo.entendenciasdos.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.entendenciasdos.R;

public class AppsItemViewHolder extends RecyclerView.ViewHolder {
    public final View itemLayout;
    public final View fillerLayout;
    public final View contentLayout;
    public final View loadingView;
    public final TextView titleText;
    public final ImageView iconImage;

    public AppsItemViewHolder(@NonNull View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.apps_item_layout);
        fillerLayout = itemView.findViewById(R.id.apps_item_filler);
        contentLayout = itemView.findViewById(R.id.apps_item_content);
        loadingView = itemView.findViewById(R.id.apps_item_loading);
        titleText = itemView.findViewById(R.id.apps_item_title);
        iconImage = itemView.findViewById(R.id.apps_item_icon);
    }
}
