package com.quadazo.entendenciasdos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class TrendsTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** Opens the screen's trends tab (second tab), checks the rows of Trends.json and taps the second. */
    private static Intent tapSecondTrend(Activity screen, int navId, int listId) {
        ((ViewGroup) screen.findViewById(navId)).getChildAt(1).performClick();
        ListScreens.idle();
        RecyclerView list = ListScreens.laidOut(screen, listId);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Gatos Animados", ListScreens.text(row, R.id.api_pack_title));
        assertEquals("Sticker Studio", ListScreens.text(row, R.id.api_pack_publisher));
        assertEquals(4, ((ViewGroup) row.findViewById(R.id.api_pack_previews)).getChildCount());
        row.performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Checks the details screen opened for Trends.json's second pack. */
    private static void checkDetails(Intent intent) {
        assertEquals(StickerPackDetailsActivityApi.class.getName(), intent.getComponent().getClassName());
        StickerPackDetailsActivityApi details = Robolectric.buildActivity(StickerPackDetailsActivityApi.class, intent).setup().get();
        ListScreens.idle();
        assertEquals("Gatos Animados", ((TextView) details.findViewById(R.id.api_details_title)).getText().toString());
        assertEquals(details.getString(R.string.pack_developer) + " Sticker Studio",
                ((TextView) details.findViewById(R.id.api_details_author)).getText().toString());
        assertEquals(details.getString(R.string.detailsTotal) + " 4",
                ((TextView) details.findViewById(R.id.api_details_count)).getText().toString());
        assertEquals(4, ListScreens.laidOut(details, R.id.api_details_sticker_list).getChildCount());
    }

    @Test
    public void newListsTheTrendsOfTheAssetsAndATapOpensThePackDetails() {
        Activity screen = ListScreens.start(StickerPackListActivityNew.class).get();
        checkDetails(tapSecondTrend(screen, R.id.bottomNavigationBar, R.id.recyclerviewLatest1));
    }

    @Test
    public void listListsTheSavedTrendsAndATapOpensThePackDetails() throws Exception {
        Context context = ListScreens.context();
        try (InputStream in = context.getAssets().open("Trends.json");
             FileOutputStream out = context.openFileOutput("Trends.json", Context.MODE_PRIVATE)) {
            in.transferTo(out);
        }
        Activity screen = ListScreens.start(StickerPackListActivity.class).get();
        checkDetails(tapSecondTrend(screen, R.id.bottom_navigation, R.id.trendRecyclerView));
    }
}
