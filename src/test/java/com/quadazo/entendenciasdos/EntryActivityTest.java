/*
 * Drives EntryActivity, the splash screen, through its startup paths and checks where each path
 * leads. Two preferences decide which path is taken: preferencesLogin/session and
 * EntryActivity/isFirstTime, and withSession presets both before the activity is built. Navigation
 * happens after posted delays or ad callbacks, so awaitNextActivity keeps the main looper running
 * until an activity start is recorded. The tests cover a new user going through login with no
 * server, a stored session with served JSON saved to files, a later start whose ad fails to show,
 * an offline start, and a pack that breaks a validator rule.
 */
package com.quadazo.entendenciasdos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.google.android.gms.ads.MobileAds;

import example.stickerapp.StickerAppServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    @After
    public void noFill() {
        // Both ad switches are turned back off after every test; otherwise a test that enables
        // delivery or show failure would leave those settings on for the next.
        MobileAds.setAdsDelivered(false);
        MobileAds.setShowsFail(false);
    }

    /** Runs the main looper (and with it the posted delays) until the activity starts another one. */
    static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        // A one-slot array lets the lambda store the intent it finds, because a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the first non-null intent is
        // kept rather than queried a second time.
        assertTrue("no activity started",
                ListScreens.runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return next[0];
    }

    private static ActivityController<EntryActivity> withSession(boolean firstTime) {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both values are in place before the activity is built
        // and set up.
        context.getSharedPreferences("preferencesLogin", Context.MODE_PRIVATE).edit().putBoolean("session", true).commit();
        // false marks a later start and true a first start.
        context.getSharedPreferences("EntryActivity", Context.MODE_PRIVATE).edit().putBoolean("isFirstTime", firstTime).commit();
        return Robolectric.buildActivity(EntryActivity.class);
    }

    @Test
    public void newUserReachesPackListThroughLoginWithNoServer() throws Exception {
        EntryActivity splash = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // With no session stored, the splash's first start leads to login.
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The intent that the login screen starts is fed to a second EntryActivity, which must
        // then reach the list.
        loginActivity.findViewById(R.id.btn_login).performClick();
        Intent entry = awaitNextActivity(loginActivity);

        EntryActivity second = Robolectric.buildActivity(EntryActivity.class, entry).setup().get();
        Intent list = awaitNextActivity(second);
        assertEquals(StickerPackListActivitySuperior.class.getName(), list.getComponent().getClassName());
        // As the asserts require, there are two packs: the first is published by QuadaZo_Vip and
        // the second is animated, with three stickers.
        ArrayList<StickerPack> packs = list.getParcelableArrayListExtra("sticker_pack_list");
        assertEquals(2, packs.size());
        assertEquals("QuadaZo_Vip", packs.get(0).publisher);
        assertTrue(packs.get(1).animatedStickerPack);
        assertEquals(3, packs.get(1).getStickers().size());
        // No server runs in this test, so no Apps.json may be saved.
        assertFalse(new File(second.getFilesDir(), "Apps.json").exists());
    }

    @Test
    public void startWithSessionSkipsLoginAndStoresServedJson() throws Exception {
        // Try-with-resources closes the server even when an assert fails.
        try (StickerAppServer ignored = StickerAppServer.start()) {
            // A later start: navigation follows the failed app-open ad instead of the 2 s delay.
            EntryActivity splash = withSession(false).setup().get();
            Intent next = awaitNextActivity(splash);
            assertEquals(StickerPackListActivitySuperior.class.getName(), next.getComponent().getClassName());
            // The saved files must match the served files byte for byte. Apps.json must equal the
            // apps config, and Trends.json must equal the trends endpoint.
            assertArrayEquals(Files.readAllBytes(StickerAppServer.SITE.resolve("admin/public/config_apps_stickers.json")),
                    Files.readAllBytes(new File(splash.getFilesDir(), "Apps.json").toPath()));
            assertArrayEquals(Files.readAllBytes(StickerAppServer.SITE.resolve("admin/api/Sticker_Tendencia")),
                    Files.readAllBytes(new File(splash.getFilesDir(), "Trends.json").toPath()));
        }
    }

    @Test
    public void laterStartWhoseAdCannotShowStillOpensTheList() throws Exception {
        // An ad is delivered but fails to show, and the screen must still go on to the list.
        MobileAds.setAdsDelivered(true);
        MobileAds.setShowsFail(true);
        Intent next = awaitNextActivity(withSession(false).setup().get());
        assertEquals(StickerPackListActivitySuperior.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineStartLoadsThePacksWithoutConsent() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Only create runs at first, so the looper can be drained before the rest of the lifecycle
        // is driven.
        ActivityController<EntryActivity> controller = withSession(true).create();
        // The failed consent request is not repeated at once, so the looper comes to rest.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        // The remaining lifecycle steps are driven by hand, in the order setup would run them.
        EntryActivity splash = controller.start().postCreate(null).resume().visible().get();
        Intent next = awaitNextActivity(splash);
        assertEquals(StickerPackListActivitySuperior.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void packBreakingValidatorRuleShowsError() throws Exception {
        // Registers the altered provider from StickerContentProviderTest with one_sticker. The
        // expected error shows that this pack breaks the rule of 3 to 30 stickers.
        StickerContentProviderTest.AlteredProvider.register("one_sticker");
        EntryActivity splash = withSession(true).setup().get();
        TextView error = splash.findViewById(R.id.error_message);
        // Loading runs in the background, so the looper is run until the error text appears.
        ListScreens.runUntil(() -> error.getText().length() > 0);
        // The message must begin with the error string filled in with the validator's text and end
        // with the pack's identifier.
        assertTrue(error.getText().toString(), error.getText().toString().startsWith(
                splash.getString(R.string.error_fetching_sticker_packs, "sticker pack sticker count should be between 3 to 30")));
        assertTrue(error.getText().toString().endsWith("sticker pack identifier: 1"));
    }
}
