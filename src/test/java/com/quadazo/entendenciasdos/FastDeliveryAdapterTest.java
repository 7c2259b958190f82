/*
 * Checks how FastDeliveryAdapter handles taps. A row whose title is on a fixed list opens a
 * dialog, and the dialog's button opens a store page with ACTION_VIEW; any other title opens
 * nothing. show binds rows with the given titles in a tall RecyclerView, and open taps one row and
 * returns the page opened, or null. The rules table pins each title to its page and shows that
 * matching is exact, so a change of case or a trailing space makes a title unlisted.
 */
package com.quadazo.entendenciasdos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadazo.entendenciasdos.Adapter.FastDeliveryAdapter;
import com.quadazo.entendenciasdos.Domain.FastDeliveryDomain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FastDeliveryAdapterTest {
    /**
     * This is the common prefix of the store pages; each rule appends its own suffix.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.example.stickers.";

    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private RecyclerView show(String... titles) {
        ArrayList<FastDeliveryDomain> items = new ArrayList<>();
        for (String title : titles) {
            // Every row uses the same icon name, so only the titles differ between rows.
            items.add(new FastDeliveryDomain(title, "onyx_icon_placeholder_background"));
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new FastDeliveryAdapter(items));
        // Tall enough for every row to be laid out at once.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5000));
        // Runs the pending layout so that every row's view holder can be found by position.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Taps a row and, when a dialog came up, its button: gives the page opened, or null. */
    private String open(RecyclerView list, int position) {
        // Comparing the latest dialog before and after the tap tells whether the tap created a new
        // dialog; a row that opens nothing leaves it unchanged.
        Dialog before = ShadowDialog.getLatestDialog();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == before) {
            return null;
        }
        // Nothing may start before the dialog's button is tapped.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.findViewById(R.id.dialog_goto_botton).performClick();
        // The button must close the dialog as well as open the page.
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void aListedTitleOpensItsStorePageAfterTheDialogAndAnUnlistedOneNothing() {
        RecyclerView list = show("Streamers", "Stickers Raros");
        assertEquals("Streamers", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fast_delivery_item_title)).getText().toString());

        assertEquals(STORE + "streamers", open(list, 0));
        // Stickers Raros is not on the list, so tapping it gives null.
        assertNull(open(list, 1));
        // Nothing was started behind it either.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachTitleMapsToItsPageAndMatchesExactly() {
        // Each pair is a title and the page it must open, or null where the title must open
        // nothing. Several titles share one page.
        String[][] rules = {
                {"Tendencias", STORE + "trends"}, {"Nombres IA", STORE + "trendstwo"},
                {"F1 Stickers", STORE + "trendstwo"}, {"Messi", STORE + "trendstwo"},
                {"LGBT+", STORE + "pride"}, {"Navidad", STORE + "christmas"},
                {"Uno Game", STORE + "cardgame"}, {"Michis", STORE + "cats"},
                {"Apps", "https://play.google.com/store/apps/dev?id=0000000000000000000"},
                {"tendencias", null}, {"Michis ", null}};
        String[] titles = new String[rules.length];
        for (int i = 0; i < rules.length; i++) {
            titles[i] = rules[i][0];
        }
        RecyclerView list = show(titles);
        for (int i = 0; i < rules.length; i++) {
            // The title serves as the failure message, so a failing rule names itself.
            assertEquals(rules[i][0], rules[i][1], open(list, i));
        }
    }
}
