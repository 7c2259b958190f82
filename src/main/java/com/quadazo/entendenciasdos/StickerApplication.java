/*
 * Application subclass whose onCreate builds the process-wide InterstitialAdManager and
 * initializes Fresco before any activity runs. It also provides static helpers for one-time Mobile
 * Ads setup, consent checks and logging.
 */
package com.quadazo.entendenciasdos;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.quadazo.entendenciasdos.Api.StickerPackApi;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

public class StickerApplication extends Application {

    //Creacion de un singleton para que se pueda llamar desde su activity
    private static InterstitialAdManager interstitialAdManager;
    public static StickerPackApi stickerPackApi;
    public static String stickersListKey = "DetailStickersList";
    public static ConsentInformation consentInformation;
    /**
     * Records that MobileAds.initialize has been requested; it is atomic so that concurrent
     * callers agree.
     */
    public static AtomicBoolean mobileAdsInitialized = new AtomicBoolean(false);

    public static InterstitialAdManager getInterstitialAdManager() {
        return interstitialAdManager;
    }

    /**Inicializar Ads*/
    public static void initMobileAds(Activity activity) {
        // getAndSet returns the old value, so only the first caller proceeds and later callers
        // return at once.
        if (mobileAdsInitialized.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(activity);
        Log.e("ADS_Status_3", "MSG: iniciando MobileAds");
    }


    /**Log para debuggear*/
    public static void logDebug(String message) {
        Log.e("DEVLOG : ", message);
    }

    /**Gestiona si se pueden mostrar anuncios*/
    public static boolean canRequestAds(Activity activity) {
        // Overwrites the shared consentInformation on each call.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        Log.e("VerificadorADS", "MSG: " + consentInformation.canRequestAds());

        return consentInformation.canRequestAds();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created here so that getInterstitialAdManager returns the same instance to every
        // activity.
        interstitialAdManager = new InterstitialAdManager();

        // Inicializa Fresco
        Fresco.initialize(this);
    }
}
