package com.quadazo.entendenciasdos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import example.stickerapp.StickerAppServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    /** Runs the main looper (and with it the posted delays) until the activity starts another one. */
    static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        assertTrue("no activity started",
                ListScreens.runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return next[0];
    }

    private static EntryActivity startWithSession(boolean firstTime) {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        context.getSharedPreferences("preferencesLogin", Context.MODE_PRIVATE).edit().putBoolean("session", true).commit();
        context.getSharedPreferences("EntryActivity", Context.MODE_PRIVATE).edit().putBoolean("isFirstTime", firstTime).commit();
        return Robolectric.buildActivity(EntryActivity.class).setup().get();
    }

    @Test
    public void newUserReachesPackListThroughLoginWithNoServer() throws Exception {
        EntryActivity splash = Robolectric.buildActivity(EntryActivity.class).setup().get();
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginActivity.findViewById(R.id.btn_login).performClick();
        Intent entry = awaitNextActivity(loginActivity);

        EntryActivity second = Robolectric.buildActivity(EntryActivity.class, entry).setup().get();
        Intent list = awaitNextActivity(second);
        assertEquals(StickerPackListActivitySuperior.class.getName(), list.getComponent().getClassName());
        ArrayList<StickerPack> packs = list.getParcelableArrayListExtra("sticker_pack_list");
        assertEquals(2, packs.size());
        assertEquals("QuadaZo_Vip", packs.get(0).publisher);
        assertTrue(packs.get(1).animatedStickerPack);
        assertEquals(3, packs.get(1).getStickers().size());
        assertFalse(new File(second.getFilesDir(), "Apps.json").exists());
    }

    @Test
    public void startWithSessionSkipsLoginAndStoresServedJson() throws Exception {
        try (StickerAppServer ignored = StickerAppServer.start()) {
            // A later start: navigation follows the failed app-open ad instead of the 2 s delay.
            EntryActivity splash = startWithSession(false);
            Intent next = awaitNextActivity(splash);
            assertEquals(StickerPackListActivitySuperior.class.getName(), next.getComponent().getClassName());
            assertArrayEquals(Files.readAllBytes(StickerAppServer.SITE.resolve("admin/public/config_apps_stickers.json")),
                    Files.readAllBytes(new File(splash.getFilesDir(), "Apps.json").toPath()));
            assertArrayEquals(Files.readAllBytes(StickerAppServer.SITE.resolve("admin/api/Sticker_Tendencia")),
                    Files.readAllBytes(new File(splash.getFilesDir(), "Trends.json").toPath()));
        }
    }

    @Test
    public void packBreakingValidatorRuleShowsError() throws Exception {
        StickerContentProviderTest.AlteredProvider.register("one_sticker");
        EntryActivity splash = startWithSession(true);
        TextView error = splash.findViewById(R.id.error_message);
        ListScreens.runUntil(() -> error.getText().length() > 0);
        assertTrue(error.getText().toString(), error.getText().toString().startsWith(
                splash.getString(R.string.error_fetching_sticker_packs, "sticker pack sticker count should be between 3 to 30")));
        assertTrue(error.getText().toString().endsWith("sticker pack identifier: 1"));
    }
}
