/*
 * Drives one LoginActivity through a fixed sequence: an ignored back press, the two link buttons,
 * then the login button. The login click shows progress, writes the session preferences and, after
 * a delay measured on the paused main looper, opens EntryActivity and finishes the activity. Each
 * getNextStartedActivity call removes the intent it returns, so the checks must run in this order.
 */
package com.quadazo.entendenciasdos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginStoresSessionAndOpensEntryAfterOneSecond() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // Back is swallowed on this screen, so the activity must not start finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.link_terms_conditions).performClick();
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://stickerapp-blog.example/p/privacy-policies.html", browser.getDataString());
        activity.findViewById(R.id.link_store).performClick();
        // The store link is built from the running package name, so it follows the application id.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadow.getNextStartedActivity().getDataString());

        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_login).getVisibility());
        SharedPreferences login = activity.getSharedPreferences("preferencesLogin", Context.MODE_PRIVATE);
        assertTrue(login.getBoolean("session", false));
        // Both flags are read with a false default, so a missing key fails the check.
        assertTrue(login.getBoolean("isFirstRun", false));
        // The stored date lives in the default preferences, not in preferencesLogin, and only its
        // presence is checked.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("fecha_establecida", null));

        // Idling 900 ms and then 100 ms pins the start of EntryActivity to the one-second mark:
        // nothing may be started before it, and it must be started by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadow.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(EntryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
