/*
 * Splash screen that gates the app. Without a saved login session it hands off to LoginActivity.
 * Otherwise it runs the consent flow, loads and validates sticker packs in the background, picks
 * the next screen from the pack count and API level, downloads two JSON configs into app files,
 * and then navigates, showing an app-open ad first on every launch after the first. Each step
 * starts the next from its callback: consent, LoadListAsyncTask, openStickerScreen,
 * fetchStickerApps, fetchTrends, scheduleNavigation, then openNextScreen or the ad callbacks. The
 * nextIntent field is built in openStickerScreen and read by every navigation path.
 */
package com.quadazo.entendenciasdos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class EntryActivity extends BaseActivity {

    TextView statusText;
    private AppOpenAdManager appOpenAdManager;
    /**
     * Screen to open after the splash; assigned in openStickerScreen and started by openNextScreen
     * and by the app-open ad callbacks.
     */
    Intent nextIntent;
    @Nullable
    private View loadingView;
    /**
     * Created once in onCreate; an AsyncTask instance can be executed only once, so
     * startListLoading must run at most once per activity instance.
     */
    @Nullable
    private LoadListAsyncTask loadListTask;
    /**
     * Bound to the main looper, so the fetch workers can post their results back to the UI thread
     * from any thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * isFirstTime and preferences are filled by scheduleNavigation; consentInformation is set in
     * requestConsent and read again after the consent form closes.
     */
    private boolean isFirstTime;private SharedPreferences preferences;private ConsentInformation consentInformation;

    /**
     * Executes loadListTask 10 ms later through a Handler on the calling thread's looper; the
     * callers are consent callbacks on the main thread, where AsyncTask.execute must be invoked.
     */
    private void startListLoading() {new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            loadListTask.execute();
        }
    }, 10);
    
    }


    /**
     * Writes data to a file in the app's private files directory, replacing any earlier file of
     * that name. The text is encoded with the platform default charset, and any write exception is
     * only printed, so callers get no failure signal.
     */
    private static void saveToFile(@NonNull Context context, @NonNull String fileName, @NonNull String data) {
        File file = new File(context.getFilesDir(), fileName);

        // Verificar si el archivo ya existe y eliminarlo
        if (file.exists()) {
            // If deletion fails the write below still runs; FileOutputStream opens in truncate
            // mode, so the old content is replaced either way.
            boolean deleted = file.delete();
            if (deleted) {
                Log.d("ElGuardado", "Remplazo el Archivo por uno nuevo: " + fileName);
            } else {
                Log.e("ElGuardado", "Error al eliminar el archivo existente: " + fileName);
            }
        }

        // Escribir el nuevo archivo
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no methods; AppOpenAdManager.showAd takes an instance of it, and onAdLoaded passes an
     * empty anonymous one.
     */
    public interface OnShowAdCompleteListener {

    }

/**
 * Runs on the main thread via mainHandler; it saves Apps.json and only then starts the trends
 * download.
 */
private void onAppsJsonReceived(String json) {
    if (json != null) {
        saveToFile(getApplicationContext(), "Apps.json", json);

        fetchTrends();
    }
}

/**
 * Saves Trends.json and then schedules navigation, which is the last step before leaving the
 * splash.
 */
private void onTrendsJsonReceived(String json) {
    if (json != null) {
        saveToFile(getApplicationContext(), "Trends.json", json);

        scheduleNavigation();
    }
}


/**
 * Only starts a load; AppOpenAdManager shows the ad from its load callback, and both a failed load
 * and a dismissed ad navigate to nextIntent.
 */
private void showAppOpenAd() {appOpenAdManager.loadAd(getApplicationContext());}

    /**
     * Loads every sticker pack and validates each one off the main thread. It returns a Pair whose
     * first element holds an error message on failure and whose second holds the list on success.
     */
    static class LoadListAsyncTask extends AsyncTask<Void, Void, Pair<String, ArrayList<StickerPack>>> {

        /**
         * Weak reference, so a pending task does not keep a destroyed activity in memory.
         */
        private final WeakReference<EntryActivity> activityRef;

        LoadListAsyncTask(EntryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Pair<String, ArrayList<StickerPack>> doInBackground(Void... voids) {
            try {
                EntryActivity activity = activityRef.get();
                // The activity was already collected, so an error is reported instead of loading.
                if (activity == null) {
                    return new Pair<>("could not fetch sticker packs", null);
                }
                ArrayList<StickerPack> stickerPackList = StickerPackLoader.loadStickerPacks(activity);
                // An empty list is treated as an error, so the success path never hands
                // openStickerScreen an empty list.
                if (stickerPackList.size() == 0) {
                    return new Pair<>("could not find any packs", null);
                }
                for (StickerPack stickerPack : stickerPackList) {
                    // Any exception from validating a single pack is caught below and fails the
                    // whole load.
                    StickerPackValidator.validateStickerPack(activity, stickerPack);
                }
                return new Pair<>(null, stickerPackList);
            } catch (Exception e) {
                Log.e("EntryActivity", "error fetching sticker packs", e);
                return new Pair<>(e.getMessage(), null);
            }
        }

        @Override
        protected void onPostExecute(Pair<String, ArrayList<StickerPack>> stringListPair) {
            // Runs on the main thread; if the activity is gone the result is dropped.
            EntryActivity activity = activityRef.get();
            if (activity != null) {
                if (stringListPair.first != null) {
                    activity.showLoadError(stringListPair.first);
                } else {
                    activity.openStickerScreen(stringListPair.second);
                }
            }
        }
    }

    /**
     * Hides the spinner and shows the message in the error_message view. The flow stops here, with
     * no download or navigation afterwards.
     */
    private void showLoadError(String message) {
        loadingView.setVisibility(View.GONE);
        Log.e("EntryActivity", "error fetching sticker packs, " + message);
        TextView errorMessageTV = findViewById(R.id.error_message);
        errorMessageTV.setText(getString(R.string.error_fetching_sticker_packs, message));
    }


    /**
     * A single pack opens its details screen directly, without an up button. Otherwise the list
     * screen depends on the API level: 29 and 30 use StickerPackListActivityNew, 28 and below use
     * StickerPackListActivity, and above 30 use StickerPackListActivitySuperior. For example, API
     * 30 with three packs goes to StickerPackListActivityNew. The intent is only stored here,
     * because navigation waits for the downloads.
     */
    private void openStickerScreen(ArrayList<StickerPack> stickerPackList) {
        if (Build.VERSION.SDK_INT <= 30) {
            if (Build.VERSION.SDK_INT >= 29) {
                if (stickerPackList.size() <= 1) {
                    nextIntent = new Intent(EntryActivity.this, StickerPackDetailsActivity.class);
                    nextIntent.putExtra("show_up_button", false);
                    nextIntent.putExtra("sticker_pack", stickerPackList.get(0));
                } else {
                    nextIntent = new Intent(EntryActivity.this, StickerPackListActivityNew.class);
                    nextIntent.putParcelableArrayListExtra("sticker_pack_list", stickerPackList);
                }
            } else {
                if (stickerPackList.size() <= 1) {
                    nextIntent = new Intent(EntryActivity.this, StickerPackDetailsActivity.class);
                    nextIntent.putExtra("show_up_button", false);
                    nextIntent.putExtra("sticker_pack", stickerPackList.get(0));
                } else {
                    nextIntent = new Intent(EntryActivity.this, StickerPackListActivity.class);
                    nextIntent.putParcelableArrayListExtra("sticker_pack_list", stickerPackList);
                }
            }
        } else {
            if (stickerPackList.size() <= 1) {
                nextIntent = new Intent(EntryActivity.this, StickerPackDetailsActivity.class);
                nextIntent.putExtra("show_up_button", false);
                nextIntent.putExtra("sticker_pack", stickerPackList.get(0));
            } else {
                nextIntent = new Intent(EntryActivity.this, StickerPackListActivitySuperior.class);
                nextIntent.putParcelableArrayListExtra("sticker_pack_list", stickerPackList);
            }
        }

        // Starts the download chain; navigation follows once it ends, whether the requests succeed
        // or fail.
        fetchStickerApps();
    }

    /**
     * Uses activity-private preferences to detect the first launch. On the first launch it clears
     * the flag and opens the next screen after 2 s with no ad. On later launches it starts the
     * app-open ad load after 100 ms and leaves navigation to the ad callbacks.
     */
    public void scheduleNavigation() {


        // Obtener las SharedPreferences
        preferences = getPreferences(MODE_PRIVATE);

        // Verificar si es la primera vez que se ejecuta la aplicación
        isFirstTime = preferences.getBoolean("isFirstTime", true);

        // Si es la primera vez, cambia la bandera en SharedPreferences
        if (isFirstTime) {
            // Actualiza la bandera en SharedPreferences
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isFirstTime", false);
            // apply() writes to disk asynchronously, but the in-memory value is updated at once.
            editor.apply();

            new Handler().postDelayed(this::openNextScreen, 2000);
        } else {
            new Handler().postDelayed(() -> showAppOpenAd(), 100);

        }
    }

    /**
     * Finishing removes the splash from the back stack, and the zero transition suppresses the
     * animation.
     */
    public void openNextScreen() {
        startActivity(nextIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Used when no saved session exists. The local nextIntent leaves the field untouched, and
     * finish keeps the user from backing into the splash.
     */
    public void openLoginScreen() {
        Intent nextIntent = new Intent(this, LoginActivity.class);
        startActivity(nextIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }
    public void fetchStickerApps() {
        // A fresh single-thread executor per call runs the blocking OkHttp request off the main
        // thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                OkHttpClient client = new OkHttpClient.Builder().build();

                String apiUrl = "https://stickerapp.example/admin/public/config_apps_stickers.json";
                Request request = new Request.Builder().url(apiUrl).build();

                // Synchronous call; a network failure throws IOException, which is handled below.
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        // string() reads the whole body and closes it; the text is then handed to
                        // the main thread.
                        String jsonData = responseBody.string();
                        mainHandler.post(() -> onAppsJsonReceived(jsonData));
                    }
                } else {
                    // On an HTTP error the body is closed and the apps step is skipped.
                    // fetchTrends only starts its own executor, so it can be called from this
                    // worker thread.
                    response.close();
                    fetchTrends();
                }
            } catch (IOException e) {
                // Network failures also fall through to trends, so a missing apps config does not
                // stop navigation.
                fetchTrends();
                e.printStackTrace();
            }
        });
        // The task above still runs; the worker thread then ends.
        executor.shutdown();
    }

    /**
     * Same pattern as fetchStickerApps, for the trends endpoint. Success saves Trends.json before
     * navigating, while any HTTP or network failure navigates without saving.
     */
    public void fetchTrends() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                OkHttpClient client = new OkHttpClient.Builder().build();

                String apiUrl = "https://stickerapp.example/admin/api/Sticker_Tendencia";
                Request request = new Request.Builder().url(apiUrl).build();

                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String jsonData = responseBody.string();
                        mainHandler.post(() -> onTrendsJsonReceived(jsonData));
                    }
                } else {
                    response.close();
                    // scheduleNavigation creates Handlers, so it must run on the main thread
                    mainHandler.post(this::scheduleNavigation);
                }
            } catch (IOException e) {
                mainHandler.post(this::scheduleNavigation);
                e.printStackTrace();
            }
        });
        // The task above still runs; the worker thread then ends.
        executor.shutdown();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels with interruption; a cancelled AsyncTask calls onCancelled instead of
        // onPostExecute, so no screen change follows.
        if (loadListTask != null && !loadListTask.isCancelled()) {
            loadListTask.cancel(true);
        }
    }
    /**
     * Consent is requested again until the form ends with OBTAINED or NOT_REQUIRED. Only then are
     * ads initialised and packs loaded; if the consent information can't be had, the packs load
     * without it.
     */
    public void requestConsent() {
        // The request marks the user as not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

        // Kept in a field so onConsentFormDismissed can read the updated status.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        // Success continues to the form step, and failure continues to onConsentError.
        consentInformation.requestConsentInfoUpdate(this, params,
                () -> showConsentForm(),
                error -> onConsentError(error)
        );
    }

    private void showConsentForm() {
        // Shows the form only if one is required; the listener runs after the form closes, or
        // right away when none is needed.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> onConsentFormDismissed(formError));
    }

    private void onConsentError(FormError error) {
        // Without consent information (offline, for one) the packs still load; consent is asked
        // again on the next start.
        startListLoading();
    }

    private void onConsentFormDismissed(FormError formError) {
        // formError is not inspected; only the status read afterwards decides the branch.
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            // Refreshes StickerApplication's shared consent object; initMobileAds then runs at
            // most once per process.
            StickerApplication.canRequestAds(this);
            StickerApplication.initMobileAds(this);
            startListLoading();
        } else {
            // El usuario aún no ha proporcionado su consentimiento
            requestConsent();
        }
    }


    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // No enter animation for the splash.
        this.overridePendingTransition(0, 0);

        if (getSupportActionBar() != null) {getSupportActionBar().hide();}

        appOpenAdManager = new AppOpenAdManager(this);



        // Hides the navigation bar in sticky immersive mode; a swipe reveals it temporarily.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


        statusText = findViewById(R.id.status);
        loadingView = findViewById(R.id.loading);


        // Created before the consent flow so startListLoading can execute it.
        loadListTask = new LoadListAsyncTask(this);

        // LoginActivity writes the session flag into this same preferences file.
        SharedPreferences preferences = getSharedPreferences("preferencesLogin", Context.MODE_PRIVATE);

        boolean sessionIsOn = preferences.getBoolean("session", false);
        // Without a session the app goes to login and finishes; otherwise consent begins, which
        // leads on to loading.
        if (!sessionIsOn) {openLoginScreen();}else{requestConsent();}
    }

    /**
     * Inner class, so its callbacks use the outer activity's nextIntent, resources and finish().
     */
    private class AppOpenAdManager {
        String tag = "AppOpenAdManager";
        /**
         * A non-null appOpenAd means an ad is loaded and not yet shown. isLoading blocks a second
         * concurrent load, and isShowingAd blocks showing twice.
         */
        private AppOpenAd appOpenAd = null;
        private boolean isLoading = false;private boolean isShowingAd = false;
        /**
         * Constructor.
         */
        public AppOpenAdManager(EntryActivity entryActivity) {}

        /**
         * Check if ad exists and can be shown.
         */
        private boolean isLoaded() {
            return appOpenAd != null;
        }


        /**
         * Does nothing while a load is pending or an ad is already held. Otherwise it requests a
         * portrait app-open ad for the unit id in R.string.open_ads.
         */
        public void loadAd(Context context) {if (!isLoading && !isLoaded()) {
            isLoading = true;
            AdRequest request = new AdRequest.Builder().build();

            AppOpenAd.load(
                    context,
                    getResources().getString(R.string.open_ads),
                    request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AppOpenAd ad) {
                            appOpenAd = ad;
                            // Cleared before showing, so a later loadAd is not blocked.
                            isLoading = false;
                            Log.d(tag, "Ad was loaded.");
                            // Call showAd() directly after the ad is loaded

                            showAd(getOuterActivity(), new OnShowAdCompleteListener() {
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(tag, loadAdError.getMessage());
                            isLoading = false;

                            // A failed load skips the ad and navigates directly, so the user does
                            // not stay on the splash.
                            startActivity(nextIntent);
                            finish();
                            overridePendingTransition(0,0);
                        }
                    });
        }
        }


        /**
         * Show the ad if one isn't already showing.
         */
        public void showAd(@NonNull final Activity activity, @NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {// If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {Log.d(tag, "The app open ad is already showing.");
                return;
            }

            // If the app open ad is not available yet, do nothing.
            if (!isLoaded()) {return;
            }

            // The callback is attached before show() so that both dismissal and a failure to show
            // are observed.
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();

                            // Set the reference to null so isLoaded() returns false.
                            appOpenAd = null;
                            isShowingAd = false;
                            // Navigation happens only after the ad is closed.
                            startActivity(nextIntent);
                            finish();
                            overridePendingTransition(0,0);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);

                            // An ad that can't be shown is dropped, and navigation goes on as
                            // after a dismissal.
                            onAdDismissedFullScreenContent();
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();


                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            // Set once the ad is on screen and cleared in the dismissal handler.
                            isShowingAd = true;
                        }
                    });
            appOpenAd.show(EntryActivity.this);
        }
        /**
         * Returns the enclosing activity, since inside anonymous callbacks this refers to the
         * callback object.
         */
        final EntryActivity getOuterActivity() {return EntryActivity.this;}
    }

}
