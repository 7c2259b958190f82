/*
 * Robolectric tests of the trends tab on two list screens. tapSecondTrend checks the second row,
 * which is Gatos Animados with four previews, optionally waits for those previews, taps the row
 * and returns the intent that the tap started. checkDetails then builds
 * StickerPackDetailsActivityApi from that intent and checks that it shows the same pack.
 */
package com.quadazo.entendenciasdos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import example.stickerapp.StickerAppServer;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TrendsTest {

    @After
    public void tearDown() {
        // Glide keeps one instance for the whole process; tearing it down after each test keeps
        // one test's image loads from reaching the next.
        Glide.tearDown();
    }

    /**
     * Opens the screen's trends tab (second tab), checks the rows of Trends.json and taps the second;
     * with the web server's stand-in running, its previews are first loaded from there.
     */
    private static Intent tapSecondTrend(Activity screen, int navId, int listId, boolean served) throws InterruptedException {
        ((ViewGroup) screen.findViewById(navId)).getChildAt(1).performClick();
        ListScreens.idle();
        RecyclerView list = ListScreens.laidOut(screen, listId);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the second pack; the list must be laid out first, or
        // findViewHolderForAdapterPosition finds no holder for it.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Gatos Animados", ListScreens.text(row, R.id.api_pack_title));
        assertEquals("Sticker Studio", ListScreens.text(row, R.id.api_pack_publisher));
        ViewGroup previews = row.findViewById(R.id.api_pack_previews);
        assertEquals(4, previews.getChildCount());
        // served is part of the loop condition, so without a server the loop runs no times and no
        // preview is waited for.
        for (int i = 0; served && i < previews.getChildCount(); i++) {
            ImageView preview = (ImageView) previews.getChildAt(i);
            // runUntil must give true, meaning each preview received a drawable.
            assertTrue(ListScreens.runUntil(() -> preview.getDrawable() != null));
        }
        row.performClick();
        // The row click's intent is taken from the shadow's record of started activities.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Checks the details screen opened for Trends.json's second pack. */
    private static void checkDetails(Intent intent) {
        assertEquals(StickerPackDetailsActivityApi.class.getName(), intent.getComponent().getClassName());
        // setup() creates, starts and resumes the details screen with the tapped row's intent.
        StickerPackDetailsActivityApi details = Robolectric.buildActivity(StickerPackDetailsActivityApi.class, intent).setup().get();
        ListScreens.idle();
        assertEquals("Gatos Animados", ((TextView) details.findViewById(R.id.api_details_title)).getText().toString());
        assertEquals(details.getString(R.string.pack_developer) + " Sticker Studio",
                ((TextView) details.findViewById(R.id.api_details_author)).getText().toString());
        // Each label is followed by a space and the value, so the count reads as the detailsTotal
        // text, then " 4".
        assertEquals(details.getString(R.string.detailsTotal) + " 4",
                ((TextView) details.findViewById(R.id.api_details_count)).getText().toString());
        assertEquals(4, ListScreens.laidOut(details, R.id.api_details_sticker_list).getChildCount());
    }

    @Test
    public void newListsTheTrendsOfTheAssetsAndATapOpensThePackDetails() throws Exception {
        Activity screen = ListScreens.start(StickerPackListActivityNew.class).get();
        // A first visit to the tab; the second, below, lists the trends once.
        ListScreens.tab(screen, R.id.bottomNavigationBar, 1);
        ListScreens.tab(screen, R.id.bottomNavigationBar, 0);
        // false: this screen's trends come from the app's assets, so no preview is waited for.
        checkDetails(tapSecondTrend(screen, R.id.bottomNavigationBar, R.id.recyclerviewLatest1, false));
    }

    /**
     * Files.copy without REPLACE_EXISTING fails if Trends.json already exists, so the test needs a
     * files directory without it.
     */
    @Test
    public void listListsTheSavedTrendsWithServedPreviewsAndATapOpensThePackDetails() throws Exception {
        // Trends.json as EntryActivity saves it from the web server's stand-in.
        Files.copy(StickerAppServer.SITE.resolve("admin/api/Sticker_Tendencia"),
                new File(ListScreens.context().getFilesDir(), "Trends.json").toPath());
        // The server runs only inside this block and is closed when it ends, even if a check
        // fails.
        try (StickerAppServer ignored = StickerAppServer.start()) {
            Activity screen = ListScreens.start(StickerPackListActivity.class).get();
            // true: the previews come from the running server, and each must load before the tap.
            checkDetails(tapSecondTrend(screen, R.id.bottom_navigation, R.id.trendRecyclerView, true));
        }
    }
}
