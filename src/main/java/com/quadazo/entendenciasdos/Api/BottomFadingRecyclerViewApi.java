package com.quadazo.entendenciasdos.Api;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link RecyclerView} that only fades its bottom edge: the top fading edge strength is always zero.
 */
public class BottomFadingRecyclerViewApi extends RecyclerView {
    /**
     * The two-argument constructor is the one used when this view is inflated from an XML layout.
     */
    public BottomFadingRecyclerViewApi(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning zero hides the top fade whatever fading-edge attributes are set; the bottom edge
     * keeps the default strength.
     */
    @Override
    public float getTopFadingEdgeStrength() {
        return 0.0f;
    }
}
