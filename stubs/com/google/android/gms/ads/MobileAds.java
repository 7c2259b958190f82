// Stand-in for Google Mobile Ads' MobileAds. No ad network is reachable here, so every ad load
// fails with no fill (AdRequest.ERROR_CODE_NO_FILL), delivered later on the main thread.
// Test switches: MobileAds.setAdsDelivered(true) makes every later load succeed (false, the default,
// restores no fill); MobileAds.setShowsFail(true) makes every later show fail, as the SDK's does when
// the app is not in the foreground. Only a test calls them; the app never does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    static boolean adsDelivered;
    static boolean showsFail;

    /**
     * Does nothing in this stub, unlike the SDK's initialize, which starts the SDK.
     */
    public static void initialize(Context context) {
    }

    public static void setAdsDelivered(boolean delivered) {
        adsDelivered = delivered;
    }

    public static void setShowsFail(boolean fail) {
        showsFail = fail;
    }

    /** Stand-in helper: posts a load's outcome to the main thread, as the SDK delivers it. */
    public static <T> void deliverLoad(AdLoadCallback<T> callback, T ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adsDelivered) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    /**
     * Stand-in helper: a full-screen ad shows, counts an impression, rewards and is dismissed, or,
     * while shows fail, reports that it could not be shown.
     */
    public static void playFullScreen(FullScreenContentCallback callback, Runnable reward) {
        if (showsFail) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(3, "The app is not in the foreground."));
            }
            return;
        }
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        if (reward != null) {
            reward.run();
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
