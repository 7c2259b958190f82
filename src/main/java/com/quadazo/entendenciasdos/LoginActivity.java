/*
 * Login screen with no credentials. Tapping the button hides the welcome widgets behind a progress
 * bar and stores a timestamp three minutes ahead, but only once. It then writes the isFirstRun and
 * session flags to the preferencesLogin file and, after one second, opens EntryActivity, which
 * checks that session flag to skip this screen. The privacy link and the view method open external
 * pages through ACTION_VIEW intents, and back presses are ignored.
 */
package com.quadazo.entendenciasdos;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Admite el inicio de sesion
 */

public class LoginActivity extends AppCompatActivity {
        TextView titleText,infoText,privacyLink;
        Button loginButton;
        ProgressBar progressBar;
        boolean isFirstRun;
    /**
     * Swaps the visible widgets for the progress bar, then records the requested time only if none
     * was saved before.
     */
    private void prepareLogin(){
        titleText.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);


        Calendar calendar = Calendar.getInstance();
        // Default shared preferences, a different file from the preferencesLogin file that holds
        // the session.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String fechaGuardada = preferences.getString("fecha_establecida", null);
        if (fechaGuardada != null) {
            // La fecha ya ha sido establecida anteriormente
        } else {

                // Current time plus three minutes, formatted to the minute; at 23:58 this stores
                // the next day's date with 00:01.
                calendar.add(Calendar.MINUTE, 3);
                Date fechaSolicitada = calendar.getTime();
                String fechaFormateada = formatDate(fechaSolicitada);
                preferences.edit().putString("fecha_establecida", fechaFormateada).apply();


        }

    }
    private String formatDate(Date date) {
        // The pattern uses the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return dateFormat.format(date);
    }
    private void saveSession(){
        SharedPreferences preferences = getSharedPreferences("preferencesLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("session", true);
        // commit writes synchronously, so the flag is on disk before EntryActivity reads it.
        editor.commit();
    }

    /**
     * Opens the privacy policy page with a VIEW intent.
     */
    private void openPrivacyPolicy(View view){try {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://stickerapp-blog.example/p/privacy-policies.html")));
    } catch (ActivityNotFoundException e) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://stickerapp-blog.example/p/privacy-policies.html")));
    }}

    /**
     * Empty override that does not call super, so back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (getSupportActionBar() != null) {getSupportActionBar().hide();}
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


        privacyLink = findViewById(R.id.link_terms_conditions);
        infoText = findViewById(R.id.txt_info);
        privacyLink.setOnClickListener(this::openPrivacyPolicy);






        titleText = findViewById(R.id.welcome_title);


        loginButton = findViewById(R.id.btn_login);


        progressBar = findViewById(R.id.progressBar);
        // Hidden until login starts.
        progressBar.setVisibility(View.GONE);

        SharedPreferences preferences = getSharedPreferences("preferencesLogin", Context.MODE_PRIVATE);
        // Reads the flag that onLoginClicked later sets to true.
        isFirstRun = preferences.getBoolean("isFirstRun", false);



        loginButton.setOnClickListener(this::onLoginClicked);
    }
    private void onDelayedLogin() {
        openEntryActivity();
    }

    /**
     * Updates the UI and the saved time, persists isFirstRun and the session, then navigates after
     * 1 s so that the progress bar is visible.
     */
    private void onLoginClicked(View view) {
        prepareLogin();
        SharedPreferences preferences = getSharedPreferences("preferencesLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstRun", true);
        editor.commit();
        saveSession();
        new Handler().postDelayed(this::onDelayedLogin, 1000);
    }

    public void openEntryActivity() {
        Intent nextIntent = new Intent(this, EntryActivity.class);
        startActivity(nextIntent);

        // Finishing removes login from the back stack.
        finish();

    }
    /**
     * Public with a View parameter, which matches an XML onClick signature. It opens this app's
     * store listing through the web URL, and falls back to the market scheme if no activity
     * handles the first intent.
     */
    public void view(View view){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
        }
    }
}
