/*
 * Gives the list screen tests one way to start a screen and a set of checks. Each check takes the
 * screen and the view ids it uses, so the same check fits every screen. start builds a screen with
 * the loaded packs in the extra that EntryActivity passes, then idles the looper. idle and
 * runUntil advance the main looper, and runUntil also sleeps so that background work can finish.
 * The checks read and write shared preferences (DondeGuardo, AnuncioBonificado) and the Apps.json
 * file in the application's storage, which is why checkUnreadableApps writes its file before
 * reopening the apps tab.
 */
package com.quadazo.entendenciasdos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the three list screens' tests share: each check runs one job through a screen's own code. */
final class ListScreens {
    static final String UPDATE_PACKAGE = "com.google.android.play.core.appupdate";
    /**
     * One hour in milliseconds, used to build times around the 24 h bonus limit.
     */
    static final long HOUR = 3600000L;

    private ListScreens() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts a list screen with the packs of contents.json, as EntryActivity passes them. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        // Resets the static ad frequency counter of StickerPackListActivity to 1, so that every
        // start begins from the same count whatever earlier taps did.
        StickerPackListActivity.frecuenciaAds.setCount(1);
        // The packs are loaded the same way checkRows loads them, so rows and packs line up by
        // index.
        ArrayList<StickerPack> packs = StickerPackLoader.loadStickerPacks(context());
        Intent intent = new Intent(context(), screen).putParcelableArrayListExtra("sticker_pack_list", packs);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // setup only drives the lifecycle; idling then runs what the screen posted during it.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (and with it the posted delays), giving background work time, until done
     * holds (30 s at most); tells whether it did.
     */
    static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // Each round checks the condition first, so a condition that already holds returns at once
        // without running the looper.
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            // idleFor moves the looper's clock on by 100 ms and runs the tasks that come due by
            // then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return false;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays a list out at 1080 x 1920 px so that its rows are bound. */
    static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // EXACTLY specs fix the size whatever the window is, so the rows that fit in 1920 px get
        // bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Job 4: each row shows its pack's name, up to five previews, VIP or free label and animated badge. */
    static RecyclerView checkRows(Activity activity, int id) {
        // The expected packs are loaded again, in the same order start handed them to the screen.
        ArrayList<StickerPack> packs = StickerPackLoader.loadStickerPacks(context());
        RecyclerView list = laidOut(activity, id);
        assertEquals(packs.size(), list.getAdapter().getItemCount());
        boolean sawVip = false;
        boolean sawAnimated = false;
        for (int i = 0; i < packs.size(); i++) {
            StickerPack pack = packs.get(i);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Pack names may hold HTML, so the expected title is the plain text that Html.fromHtml
            // gives.
            assertEquals(Html.fromHtml(pack.name).toString(), text(row, R.id.sticker_pack_title));
            // The count label is S/ followed by the number of stickers, for example S/3 for a pack
            // of three.
            assertEquals("S/" + pack.getStickers().size(), text(row, R.id.sticker_count));
            assertEquals(View.VISIBLE, row.findViewById(R.id.sticker_count).getVisibility());
            // Previews are capped at five: a pack of 3 stickers shows 3, and a pack of 30 shows 5.
            assertEquals(Math.min(5, pack.getStickers().size()),
                    ((ViewGroup) row.findViewById(R.id.sticker_packs_container)).getChildCount());
            // Only the publisher QuadaZo_Vip earns the VIP label; every other publisher gets the
            // free label.
            boolean vip = "QuadaZo_Vip".equals(pack.publisher);
            sawVip |= vip;
            sawAnimated |= pack.animatedStickerPack;
            assertEquals(context().getString(vip ? R.string.paquetes_vip : R.string.paquetes_gratuitos),
                    text(row, R.id.sticker_pack_price));
            assertEquals(pack.animatedStickerPack, row.findViewById(R.id.primary_badge).getVisibility() == View.VISIBLE);
        }
        // Requires the data to include at least one VIP pack and one animated pack, so that both
        // branches above were exercised.
        assertTrue(sawVip && sawAnimated);
        return list;
    }

    /**
     * Taps the first row the given number of times, coming back each time, and tells for each tap
     * whether an interstitial came first; in both cases the details of the pack open.
     */
    static boolean[] tapRows(Activity activity, RecyclerView list, int taps) {
        // Holds one entry per tap, true when an interstitial came before the details.
        boolean[] interstitial = new boolean[taps];
        for (int i = 0; i < taps; i++) {
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent details = shadowOf(activity).getNextStartedActivity();
            // A null intent means the tap showed an interstitial instead of starting the details
            // at once.
            interstitial[i] = details == null;
            if (details == null) {
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                // Idling lets the interstitial close and the details screen start after it.
                idle();
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                details = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(StickerPackDetailsActivity.class.getName(), details.getComponent().getClassName());
            assertNotNull(details.getParcelableExtra("sticker_pack"));
        }
        return interstitial;
    }

    static void checkBanner(Activity activity, int outer, int inner, int visibility) {
        // Both the banner's container and the view inside it must have the expected visibility.
        assertEquals(visibility, activity.findViewById(outer).getVisibility());
        assertEquals(visibility, activity.findViewById(inner).getVisibility());
    }

    /** Opens a tab of the bottom navigation bar. */
    static void tab(Activity activity, int bar, int index) {
        ((ViewGroup) activity.findViewById(bar)).getChildAt(index).performClick();
        // Runs the work that the tab switch posted.
        idle();
    }

    /** Writes an Apps.json of n apps into the files dir, as EntryActivity saves it. */
    static void writeApps(int n) throws IOException {
        // App i gets the name App i, an empty image and a link ending in its index. For n = 2 the
        // file lists App 0 and App 1.
        StringBuilder json = new StringBuilder("{\"apps\":[");
        for (int i = 0; i < n; i++) {
            json.append(i == 0 ? "" : ",").append("{\"app_name\":\"App ").append(i)
                    .append("\",\"app_img\":\"\",\"app_url\":\"https://apps.example/").append(i).append("\"}");
        }
        // MODE_PRIVATE replaces any earlier Apps.json in the files dir.
        try (FileOutputStream out = context().openFileOutput("Apps.json", Context.MODE_PRIVATE)) {
            out.write(json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Job 6, once the apps tab is open: the first half of n apps (rounded up) in the row, the rest plus
     * fillers in the grid; a tap on an app then the dialog's button opens its link.
     */
    static void checkApps(Activity activity, int rowId, int gridId, int n, int gridCount) {
        RecyclerView row = laidOut(activity, rowId);
        // (n + 1) / 2 rounds up: with n = 5, the row holds 3 apps and the grid holds the other 2.
        assertEquals((n + 1) / 2, row.getAdapter().getItemCount());
        RecyclerView grid = laidOut(activity, gridId);
        // The caller gives gridCount because it includes filler rows beside the remaining apps.
        assertEquals(gridCount, grid.getAdapter().getItemCount());
        // The last row in the grid must be a filler.
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(gridCount - 1).itemView
                .findViewById(R.id.apps_item_filler).getVisibility());
        // The second app in the row is App 1, so its dialog must open the link ending in /1.
        row.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.apps_item_layout).performClick();
        assertEquals("https://apps.example/1", tapInDialog(activity, R.id.dialog_goto_botton).getDataString());
    }

    /** An Apps.json that can't be read (an app lacks keys): the apps tab opens with no apps, only a filler. */
    static void checkUnreadableApps(Activity activity, int bar, int appsTab, int rowId, int gridId) throws IOException {
        try (FileOutputStream out = context().openFileOutput("Apps.json", Context.MODE_PRIVATE)) {
            // The only app has a name but no image or link, which leaves the file unreadable to
            // the screen.
            out.write("{\"apps\":[{\"app_name\":\"App 0\"}]}".getBytes(StandardCharsets.UTF_8));
        }
        // Going to the first tab and back to the apps tab makes the screen read the file again.
        tab(activity, bar, 0);
        tab(activity, bar, appsTab);
        assertEquals(0, laidOut(activity, rowId).getAdapter().getItemCount());
        // With no apps, the grid holds a single filler row.
        assertEquals(1, laidOut(activity, gridId).getAdapter().getItemCount());
    }

    /** On a screen too narrow for two preview columns, the list still lays its rows out. */
    static void checkNarrow(Class<? extends Activity> screen, int listId) {
        Activity activity = start(screen).get();
        // The narrow size comes from the caller's test configuration; at that size, two rows must
        // still be laid out.
        assertEquals(2, activity.<RecyclerView>findViewById(listId).getChildCount());
    }

    /** Taps a button of the latest dialog and returns the intent started. */
    static Intent tapInDialog(Activity activity, int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // getNextStartedActivity returns and consumes the next intent, or gives null if the tap
        // started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Job 7: taps the card, then the link dialog's button, and returns the link opened. */
    static String openedLink(Activity activity, int card, int button) {
        activity.findViewById(card).performClick();
        Intent intent = tapInDialog(activity, button);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** Job 7: taps the card, then the dialog's button, and returns the address the email goes to. */
    static String emailed(Activity activity, int card, int button) {
        // Registers a mail app for plain-text ACTION_SEND, so that the package manager has an
        // activity that resolves the intent.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.example";
        mailApp.activityInfo.name = "mail.example.Compose";
        shadowOf(context().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mailApp);
        activity.findViewById(card).performClick();
        Intent intent = tapInDialog(activity, button);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // Only the first recipient is returned.
        return intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0];
    }

    /**
     * Job 7: each tap flips the switch and the stored save-location flag, and the label and the toast
     * (prefix + label) say whether it is on.
     */
    static void checkSwitch(Activity activity, int switchId, int labelId, int prefix) {
        SharedPreferences prefs = context().getSharedPreferences("DondeGuardo", Context.MODE_PRIVATE);
        // The label is looked up from the decor view, so it can sit anywhere in the window; it
        // must start out showing disabled.
        assertEquals(context().getString(R.string.state_message_disabled), text(activity.getWindow().getDecorView(), labelId));
        // Two taps are made: the first turns the switch on and the second turns it off again.
        for (boolean on : new boolean[]{true, false}) {
            activity.findViewById(switchId).performClick();
            String label = context().getString(on ? R.string.state_message_enabled : R.string.state_message_disabled);
            assertEquals(on, ((CompoundButton) activity.findViewById(switchId)).isChecked());
            // The default passed is the opposite of the expected value, so a missing Estado key
            // fails the assert.
            assertEquals(on, prefs.getBoolean("Estado", !on));
            assertEquals(label, text(activity.getWindow().getDecorView(), labelId));
            // The toast text must be the prefix string, a space, and then the label.
            assertEquals(context().getString(prefix) + " " + label, ShadowToast.getTextOfLatestToast());
        }
    }

    /** Job 8: the menu's policy opens a page, share a chooser, and exit's confirmation closes the screen. */
    static void checkMenu(Activity activity, int policy, int share, int exit) {
        shadowOf(activity).clickMenuItem(policy);
        // policy, share and exit are menu item ids that the caller passes in.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("privacy-policies.html"));
        shadowOf(activity).clickMenuItem(share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text inside the chooser's intent must carry a store link.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id="));
        shadowOf(activity).clickMenuItem(exit);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must close the dialog and leave the screen open.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(confirm.isShowing() || activity.isFinishing());
        shadowOf(activity).clickMenuItem(exit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** Job 9: back shows the dialog with its GIF; rate opens the store page and no-thanks closes it. */
    static void checkBack(Activity activity, int gif, int rate, int noThanks) {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View gifView = dialog.findViewById(gif);
        // Measuring with unspecified specs lets the GIF view take its own width, which must be 48
        // px.
        gifView.measure(0, 0);
        assertEquals(48, gifView.getMeasuredWidth());
        assertEquals("https://play.google.com/store/apps/details?id=" + context().getPackageName(),
                tapInDialog(activity, rate).getDataString());
        // Rating leaves the dialog open; only no-thanks closes it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(noThanks).performClick();
        assertFalse(dialog.isShowing());
        // Closing the dialog must not finish the screen.
        assertFalse(activity.isFinishing());
    }

    /** The reward prompt, shared by the lists' bonus and the details' VIP unlock, shows its text. */
    static void checkRewardPrompt(Dialog prompt) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText collects the views in the dialog's window whose text contains the
        // prompt string; exactly one view must show it.
        prompt.getWindow().getDecorView().findViewsWithText(found,
                context().getString(R.string.details_reward_prompt), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    static SharedPreferences bonusPrefs() {
        // This store holds the flags vioAnuncio and bonificado and the time horayfecha.
        return context().getSharedPreferences("AnuncioBonificado", Context.MODE_PRIVATE);
    }

    /**
     * Job 11: the bonus section's prompt (no closes it); with no fill yes ends in the failure toast and
     * stores nothing; with a rewarded ad delivered yes leads to the bonus dialog, whose button stores
     * the flags, rebuilds the list and shows the toast.
     */
    static void checkBonus(Activity activity, int section, int list, int button, int failure, int thanks) {
        // In the first round, no closes the prompt without storing anything.
        activity.findViewById(section).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        checkRewardPrompt(prompt);
        prompt.findViewById(R.id.dialog_noBtn).performClick();
        assertFalse(prompt.isShowing());
        activity.findViewById(section).performClick();
        // With no fill, yes must end in the failure toast.
        tapInDialog(activity, R.id.dialog_yesBtn);
        idle();
        assertEquals(context().getString(failure), ShadowToast.getTextOfLatestToast());
        // Neither flag may be stored after a failed ad.
        assertFalse(bonusPrefs().getBoolean("vioAnuncio", false) || bonusPrefs().getBoolean("bonificado", false));

        MobileAds.setAdsDelivered(true);
        activity.findViewById(section).performClick();
        // The time is taken before the ad runs, so the stored time must be no earlier than it.
        long before = System.currentTimeMillis();
        tapInDialog(activity, R.id.dialog_yesBtn);
        idle();
        assertTrue(bonusPrefs().getBoolean("vioAnuncio", false));
        assertTrue(bonusPrefs().getLong("horayfecha", 0) >= before);
        Dialog bonus = ShadowDialog.getLatestDialog();
        // The adapter is kept so the check can show that claiming the bonus replaces it.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(list)).getAdapter();
        bonus.findViewById(button).performClick();
        assertTrue(bonusPrefs().getBoolean("bonificado", false));
        // A new adapter instance shows that the list was rebuilt.
        assertNotSame(adapter, ((RecyclerView) activity.findViewById(list)).getAdapter());
        assertEquals(context().getString(thanks), ShadowToast.getTextOfLatestToast());
        assertFalse(bonus.isShowing());
    }

    /**
     * Job 11's 24 h rule: a bonus earned but not claimed is offered on the next start while less than
     * 24 h have passed (23 h 59 min); once 24 h have passed the flags are cleared and nothing is offered.
     */
    static void checkUnclaimedBonus(Class<? extends Activity> screen, int button) {
        long now = System.currentTimeMillis();
        // Subtracting 24 * HOUR and adding back 60000 ms puts the stored time one minute short of
        // the 24 h limit.
        bonusPrefs().edit().putBoolean("vioAnuncio", true).putLong("horayfecha", now - 24 * HOUR + 60000).commit();
        start(screen);
        Dialog offered = ShadowDialog.getLatestDialog();
        assertTrue(offered.isShowing());
        assertNotNull(offered.findViewById(button));

        // A time exactly 24 h ago counts as passed, so this start must clear the flags.
        bonusPrefs().edit().putLong("horayfecha", now - 24 * HOUR).commit();
        start(screen);
        // The latest dialog is still the one from the first start, which shows that this start
        // offered none.
        assertEquals(offered, ShadowDialog.getLatestDialog());
        assertFalse(bonusPrefs().getBoolean("vioAnuncio", true));
        // horayfecha must read 0 and not the -1 default, which shows the time was reset to 0
        // rather than left missing.
        assertEquals(0, bonusPrefs().getLong("horayfecha", -1));
    }

    /** Job 10: with an update available (Play Core's fake manager) the snackbar's action opens the store. */
    static void checkUpdate(Class<? extends Activity> screen, int message) {
        // The fake sits in the static field that the shadow below returns, so it is set before
        // start builds the screen.
        ShadowAppUpdateManagerFactory.fake = new FakeAppUpdateManager(context());
        // setUpdateAvailable takes the version code of the available update.
        ShadowAppUpdateManagerFactory.fake.setUpdateAvailable(2);
        Activity activity = start(screen).get();
        // SnackbarManager is one for the process: an earlier test's snackbar, still held, is first
        // dismissed with its animation, and only then is this one shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(context().getString(message), text(activity.getWindow().getDecorView(), R.id.snackbar_text));
        // The snackbar's action must open the store page for this package.
        activity.findViewById(R.id.snackbar_action).performClick();
        assertEquals("market://details?id=" + context().getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Play Core's fake manager, handed to the screens by AppUpdateManagerFactory.create. */
    @Implements(AppUpdateManagerFactory.class)
    public static class ShadowAppUpdateManagerFactory {
        /**
         * The field is static so that the static create method can return it; each call to
         * checkUpdate replaces it.
         */
        static FakeAppUpdateManager fake;

        @Implementation
        public static AppUpdateManager create(Context context) {
            // Returns whatever fake currently holds, or null if no check has set it.
            return fake;
        }
    }
}
