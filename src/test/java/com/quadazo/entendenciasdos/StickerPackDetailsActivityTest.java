/*
 * Opens StickerPackDetailsActivity on packs loaded from contents.json and checks its banner, its
 * sticker grid, and the add-to-WhatsApp paths with and without a handling app. It also covers the
 * rewarded-ad lock of the VIP pack, the info menu, the Instagram dialog and the two finishing
 * buttons. open is the entry point of every test: it starts the activity with the pack as an extra
 * and drains the main looper, so posted work has run before any view is read. AsyncTasks run
 * inline and ad delivery is a static switch reset after each test, so no test leaks its state into
 * the next.
 */
package com.quadazo.entendenciasdos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class StickerPackDetailsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        // Runs AsyncTask work on the calling thread, so background steps are done by the time the
        // next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void noFill() {
        // Ad delivery is static, and turning it off again keeps one test's fill from reaching the
        // next.
        MobileAds.setAdsDelivered(false);
    }

    /** A pack of contents.json, loaded as the app loads it. */
    private StickerPack pack(boolean vip) {
        // A pack counts as VIP exactly when its publisher is QuadaZo_Vip. The first match in load
        // order is returned, and a missing kind fails the test.
        for (StickerPack pack : StickerPackLoader.loadStickerPacks(context)) {
            if (pack.publisher.equals("QuadaZo_Vip") == vip) {
                return pack;
            }
        }
        throw new AssertionError("no such pack in contents.json");
    }

    private ActivityController<StickerPackDetailsActivity> open(StickerPack pack) {
        Intent intent = new Intent(context, StickerPackDetailsActivity.class).putExtra("sticker_pack", pack);
        ActivityController<StickerPackDetailsActivity> controller =
                Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean locked(Activity activity) {
        // The unlock and normal button groups must be exact opposites, and the result is true
        // while the pack is locked.
        boolean unlock = activity.findViewById(R.id.unlock_btns).getVisibility() == View.VISIBLE;
        assertEquals(unlock, activity.findViewById(R.id.normal_btns).getVisibility() == View.GONE);
        return unlock;
    }

    @Test
    public void showsPackWithOneCellPerSticker() {
        StickerPack pack = pack(true);
        StickerPackDetailsActivity activity = open(pack).get();

        // Pack names may carry HTML, so the banner is compared with the name as Html renders it.
        assertEquals(Html.fromHtml(pack.name).toString(), text(activity, R.id.banner_title));
        assertEquals("Desarrollado por: Sticker Studio", text(activity, R.id.banner_Author));
        assertEquals("Total de stickers: " + pack.getStickers().size(), text(activity, R.id.banner_packs));
        assertEquals("Estado: VIP", text(activity, R.id.banner_status));
        RecyclerView list = activity.findViewById(R.id.sticker_list);
        // The layout manager's child count must equal the sticker count, so every sticker's cell
        // has been laid out.
        assertEquals(pack.getStickers().size(), list.getLayoutManager().getChildCount());

        // A pack from any other publisher is labelled Personal.
        assertEquals("Estado: Personal", text(open(pack(false)).get(), R.id.banner_status));
    }

    @Test
    public void addWithoutWhatsAppShowsInstallSheetWhoseWhatsAppRowSendsPack() {
        StickerPack pack = pack(false);
        StickerPackDetailsActivity activity = open(pack).get();

        // No WhatsApp package is installed here, so the add button falls back to the install
        // sheet.
        activity.findViewById(R.id.add_to_whatsapp_button).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.wassapLayout).performClick();

        // The sheet's WhatsApp row closes the sheet and starts a chooser for result with request
        // code 200, wrapping the enable-pack intent.
        assertFalse(sheet.isShowing());
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, sent.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, sent.intent.getAction());
        Intent add = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.getAction());
        assertEquals(pack.identifier, add.getStringExtra("sticker_pack_id"));
        assertEquals("com.quadazo.entendenciasdos.StickerContentProvider", add.getStringExtra("sticker_pack_authority"));
        // The name sent is the pack name with every HTML entity removed; for example, "A &amp; B"
        // becomes "A  B".
        assertEquals(pack.name.replaceAll("&.*?;", ""), add.getStringExtra("sticker_pack_name"));
    }

    @Test
    public void withoutChooserThePackGoesToTheInstalledWhatsAppOrAnInfoDialog() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // The package is installed, but no activity resolves the enable-pack action, and
        // checkActivities makes unresolved starts fail. The first click therefore ends in the
        // install-error dialog.
        shadowOf(context.getPackageManager()).installPackage(whatsapp);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        StickerPackDetailsActivity activity = open(pack(false)).get();

        activity.findViewById(R.id.add_to_whatsapp_button).performClick();
        assertEquals(context.getString(R.string.whatsappInstallError),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ComponentName addActivity = new ComponentName("com.whatsapp", "com.whatsapp.AddStickerPack");
        // Registering an activity with a filter for the enable-pack action and the default
        // category lets the intent resolve. The second click then sends it straight to the
        // com.whatsapp package for result, with no chooser.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(addActivity);
        IntentFilter filter = new IntentFilter("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(addActivity, filter);
        activity.findViewById(R.id.add_to_whatsapp_button).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, sent.requestCode);
        assertEquals("com.whatsapp", sent.intent.getPackage());
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", sent.intent.getAction());
    }

    private static void watchAdToUnlock(Activity activity) {
        activity.findViewById(R.id.unlock_btns).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // ListScreens checks the prompt before its yes button is pressed. Idling then runs what
        // the click posted, after which the prompt must be closed.
        ListScreens.checkRewardPrompt(prompt);
        prompt.findViewById(R.id.dialog_yesBtn).performClick();
        idle();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void vipPackUnlocksWithRewardedAdAndStaysUnlocked() {
        StickerPack vip = pack(true);
        StickerPackDetailsActivity activity = open(vip).get();
        assertTrue(locked(activity));

        // Without a delivered ad, watching leaves the pack locked.
        watchAdToUnlock(activity);
        assertTrue(locked(activity));

        MobileAds.setAdsDelivered(true);
        watchAdToUnlock(activity);
        assertFalse(locked(activity));
        // A new activity for the same pack opens unlocked, so the unlock outlives the activity
        // instance.
        assertFalse(locked(open(vip).get()));
    }

    @Test
    public void lockRuleIsAppliedAgainOnResume() {
        assertFalse(locked(open(pack(false)).get()));

        // commit writes synchronously, so the flag is in place before the VIP pack opens, and with
        // the flag set the pack opens unlocked.
        context.getSharedPreferences("appStickers", Context.MODE_PRIVATE).edit().putBoolean("DestacadoExiste", true).commit();
        ActivityController<StickerPackDetailsActivity> controller = open(pack(true));
        assertFalse(locked(controller.get()));

        controller.get().clearRewardFlag();
        // After clearRewardFlag, pausing and resuming re-runs the lock rule, which locks the pack
        // again even though DestacadoExiste is still set.
        controller.pause().resume();
        idle();
        assertTrue(locked(controller.get()));
    }

    @Test
    public void infoMenuOpensInfoScreenWithPackLinks() {
        StickerPack pack = pack(false);
        StickerPackDetailsActivity activity = open(pack).get();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.details_action_info));
        // The info item starts StickerPackInfoActivity with one extra per pack field, and the tray
        // icon travels as the string form of its asset URI.
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerPackInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(pack.identifier, info.getStringExtra("sticker_pack_id"));
        assertEquals(pack.publisherWebsite, info.getStringExtra("sticker_pack_website"));
        assertEquals(pack.publisherEmail, info.getStringExtra("sticker_pack_email"));
        assertEquals(pack.privacyPolicyWebsite, info.getStringExtra("sticker_pack_privacy_policy"));
        assertEquals(pack.licenseAgreementWebsite, info.getStringExtra("sticker_pack_license_agreement"));
        assertEquals(StickerPackLoader.buildStickerAssetUri(pack.identifier, pack.trayImageFile).toString(),
                info.getStringExtra("sticker_pack_tray_icon"));
    }

    @Test
    public void instagramLinkDialogOpensBrowser() {
        StickerPackDetailsActivity activity = open(pack(false)).get();
        // The header's icon, info icon, Instagram and close buttons each show a placeholder of their own.
        HashSet<Integer> icons = new HashSet<>();
        for (int id : new int[]{R.id.header_icon, R.id.info_icon, R.id.instagram_button, R.id.close_button}) {
            // getCreatedFromResId gives the drawable resource each icon was inflated from, so four
            // distinct ids in the set mean no two icons share one.
            icons.add(shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(4, icons.size());

        activity.findViewById(R.id.instagram_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping the dialog's link closes the dialog and opens the profile page in a browser.
        dialog.findViewById(R.id.dialog_Instagram).performClick();

        assertFalse(dialog.isShowing());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://social.example/creator/", browser.getDataString());
    }

    @Test
    public void backAndCloseFinish() {
        for (int button : new int[]{R.id.backButton, R.id.close_button}) {
            // Each button gets a fresh activity, since the first click already finishes the one it
            // is on.
            StickerPackDetailsActivity activity = open(pack(false)).get();
            activity.findViewById(button).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
