/*
 * Caches the layout, title and icon views of one fast delivery row at construction, so binding the
 * row later needs no view lookups. Each field is null if its id is absent from the inflated
 * layout.
 */
package com.quadazo.entendenciasdos.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.entendenciasdos.R;

public class FastDeliveryItemViewHolder extends RecyclerView.ViewHolder {
    public final View itemLayout;
    public final TextView titleText;
    public final ImageView iconImage;

    public FastDeliveryItemViewHolder(@NonNull View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.fast_delivery_item_layout);
        titleText = itemView.findViewById(R.id.fast_delivery_item_title);
        iconImage = itemView.findViewById(R.id.fast_delivery_item_icon);
    }
}
