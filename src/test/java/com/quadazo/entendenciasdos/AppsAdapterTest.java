/*
 * Binds two rows through AppsAdapter in a real RecyclerView inside a Robolectric activity, then
 * checks how each kind of row looks and behaves. A row titled elementoRelleno is a filler: only
 * its filler view shows, and a tap on it opens no dialog. An ordinary app row shows its content
 * and title. Its icon load is expected to fail, and the test waits until the loading view is
 * hidden and the placeholder drawable is shown. Glide is torn down after each test so that its
 * state does not carry into the next.
 */
package com.quadazo.entendenciasdos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadazo.entendenciasdos.Adapter.AppsAdapter;
import com.quadazo.entendenciasdos.Domain.AppsDomain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppsAdapterTest {

    @After
    public void tearDown() {
        // Glide keeps one instance for the process; tearing it down after each test gives the next
        // test a fresh one.
        Glide.tearDown();
    }

    @Test
    public void fillerRowsShowOnlyTheFillerAndAFailedIconFallsBackToThePlaceholder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<AppsDomain> items = new ArrayList<>();
        // The icon address is one the test expects to fail, so the adapter's error path is what
        // supplies the icon.
        items.add(new AppsDomain("Stickers Memes", "http://127.0.0.1:9/none.png", "https://apps.example/memes"));
        // The title elementoRelleno is what makes this row a filler.
        items.add(new AppsDomain("elementoRelleno", "", ""));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new AppsAdapter(items));
        // A height of 2000 px leaves room for both rows, so both view holders exist when they are
        // looked up by position.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        // Idling the main looper runs the pending layout pass that binds the rows.
        shadowOf(Looper.getMainLooper()).idle();

        View filler = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, filler.findViewById(R.id.apps_item_filler).getVisibility());
        assertEquals(View.GONE, filler.findViewById(R.id.apps_item_content).getVisibility());
        assertEquals(View.GONE, filler.findViewById(R.id.apps_item_loading).getVisibility());
        filler.findViewById(R.id.apps_item_layout).performClick();
        // No dialog was created at all, so a tap on a filler does nothing visible.
        assertNull(ShadowDialog.getLatestDialog());

        View app = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, app.findViewById(R.id.apps_item_filler).getVisibility());
        assertEquals(View.VISIBLE, app.findViewById(R.id.apps_item_content).getVisibility());
        assertEquals("Stickers Memes", ListScreens.text(app, R.id.apps_item_title));
        View loading = app.findViewById(R.id.apps_item_loading);
        // The icon load finishes off the main thread, so the loop alternates looper runs with
        // short sleeps. It runs at most 300 rounds of at least 20 ms each, about 6 s, until the
        // loading view is hidden.
        for (int i = 0; i < 300 && loading.getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.GONE, loading.getVisibility());
        // getCreatedFromResId tells which resource the drawable came from, which proves the
        // placeholder replaced the failed icon.
        assertEquals(R.drawable.onyx_icon_placeholder_background,
                shadowOf(((ImageView) app.findViewById(R.id.apps_item_icon)).getDrawable()).getCreatedFromResId());
    }
}
