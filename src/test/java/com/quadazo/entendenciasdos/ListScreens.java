package com.quadazo.entendenciasdos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** What the three list screens' tests share: starting a screen as EntryActivity does, and reading it. */
final class ListScreens {
    static final String UPDATE_PACKAGE = "com.google.android.play.core.appupdate";

    private ListScreens() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts a list screen with the packs of contents.json, as EntryActivity passes them. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        StickerPackListActivity.frecuenciaAds.setCount(1);
        ArrayList<StickerPack> packs = StickerPackLoader.loadStickerPacks(context());
        Intent intent = new Intent(context(), screen).putParcelableArrayListExtra("sticker_pack_list", packs);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a list out at 1080 x 1920 px so that its rows are bound. */
    static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Checks the pack rows (name, previews, label, badge) and returns the list. */
    static RecyclerView checkRows(Activity activity, int id) {
        ArrayList<StickerPack> packs = StickerPackLoader.loadStickerPacks(context());
        RecyclerView list = laidOut(activity, id);
        assertEquals(packs.size(), list.getAdapter().getItemCount());
        boolean sawVip = false, sawAnimated = false;
        for (int i = 0; i < packs.size(); i++) {
            StickerPack pack = packs.get(i);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(pack.name, text(row, R.id.sticker_pack_title));
            assertEquals(Math.min(5, pack.getStickers().size()),
                    ((ViewGroup) row.findViewById(R.id.sticker_packs_container)).getChildCount());
            boolean vip = "QuadaZo_Vip".equals(pack.publisher);
            sawVip |= vip;
            assertEquals(context().getString(vip ? R.string.paquetes_vip : R.string.paquetes_gratuitos),
                    text(row, R.id.sticker_pack_price));
            sawAnimated |= pack.animatedStickerPack;
            assertEquals(pack.animatedStickerPack, row.findViewById(R.id.primary_badge).getVisibility() == View.VISIBLE);
        }
        assertTrue(sawVip && sawAnimated);
        return list;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Writes an Apps.json of n apps into the files dir, as EntryActivity saves it. */
    static void writeApps(int n) throws IOException {
        StringBuilder json = new StringBuilder("{\"apps\":[");
        for (int i = 0; i < n; i++) {
            json.append(i == 0 ? "" : ",").append("{\"app_name\":\"App ").append(i)
                    .append("\",\"app_img\":\"\",\"app_url\":\"https://apps.example/").append(i).append("\"}");
        }
        try (FileOutputStream out = context().openFileOutput("Apps.json", Context.MODE_PRIVATE)) {
            out.write(json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Checks the apps section after its tab was opened: the first half of n apps in the row, the second
     * half plus fillers (to an odd count) in the grid; a tap on an app then the dialog's button opens its link.
     */
    static void checkApps(Activity activity, int rowId, int gridId, int n, int grid) {
        RecyclerView row = laidOut(activity, rowId);
        assertEquals((n + 1) / 2, row.getAdapter().getItemCount());
        assertEquals(grid, laidOut(activity, gridId).getAdapter().getItemCount());
        row.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.apps_item_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_goto_botton).performClick();
        assertEquals("https://apps.example/1", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Taps the button of the latest dialog and returns the intent started. */
    static Intent tapInDialog(Activity activity, int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the view, then the link dialog's button, and returns the URL opened. */
    static String openedLink(Activity activity, int card, int button) {
        activity.findViewById(card).performClick();
        return tapInDialog(activity, button).getDataString();
    }

    /** Lets the email intent resolve, as a phone with a mail app does. */
    static void installMailApp() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "mail.example";
        info.activityInfo.name = "mail.example.Compose";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(send, info);
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Play Core's fake manager, handed to the screens by AppUpdateManagerFactory.create. */
    @Implements(AppUpdateManagerFactory.class)
    public static class ShadowAppUpdateManagerFactory {
        static FakeAppUpdateManager fake;

        @Implementation
        public static AppUpdateManager create(Context context) {
            return fake;
        }
    }
}
