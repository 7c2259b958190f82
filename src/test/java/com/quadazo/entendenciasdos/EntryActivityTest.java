package com.quadazo.entendenciasdos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    /** Runs the main looper (and with it the posted delays) until the activity starts another one. */
    static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        fail("no activity started");
        return null;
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
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/tls/server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/admin/public/config_apps_stickers.json", ex -> respond(ex, "[{\"app\":1}]"));
        server.createContext("/admin/api/Sticker_Tendencia", ex -> respond(ex, "[{\"trend\":2}]"));
        server.start();
        try {
            // A later start: navigation follows the failed app-open ad instead of the 2 s delay.
            EntryActivity splash = startWithSession(false);
            Intent next = awaitNextActivity(splash);
            assertEquals(StickerPackListActivitySuperior.class.getName(), next.getComponent().getClassName());
            assertEquals("[{\"app\":1}]", read(new File(splash.getFilesDir(), "Apps.json")));
            assertEquals("[{\"trend\":2}]", read(new File(splash.getFilesDir(), "Trends.json")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void packBreakingValidatorRuleShowsError() throws Exception {
        StickerContentProviderTest.AlteredProvider.register("one_sticker");
        EntryActivity splash = startWithSession(true);
        TextView error = splash.findViewById(R.id.error_message);
        for (int i = 0; i < 300 && error.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(error.getText().toString(), error.getText().toString().startsWith(
                splash.getString(R.string.error_fetching_sticker_packs, "sticker pack sticker count should be between 3 to 30")));
        assertTrue(error.getText().toString().endsWith("sticker pack identifier: 1"));
    }

    private static void respond(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
