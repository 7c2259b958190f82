package com.quadazo.entendenciasdos;

import static com.quadazo.entendenciasdos.ListScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StickerPackListActivityTest {

    @After
    public void noFill() {
        MobileAds.setAdsDelivered(false);
    }

    @Test
    public void rowsShowThePacksAndATapOpensTheDetails() {
        ActivityController<StickerPackListActivity> controller = start(StickerPackListActivity.class);
        StickerPackListActivity activity = controller.get();
        RecyclerView list = checkRows(activity, R.id.recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());
    }
}
