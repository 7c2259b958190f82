// Stand-in for Google Mobile Ads' InterstitialAd. No ad network is reachable here: load fails with
// no fill unless a test has called MobileAds.setAdsDelivered(true). show() returns at once; the
// callbacks follow later on the main thread (showed, impression, dismissed).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        // The ad unit and request are ignored here, unlike the SDK, which loads for that unit.
        MobileAds.deliverLoad(loadCallback, new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> MobileAds.playFullScreen(callback, null));
    }
}
