/*
 * Holds at most one loaded interstitial ad for the unit id in
 * R.string.main_StickerPackDetailsActivity_intertistial. loadAd requests one, retrying every 10
 * seconds while the failure is a network error. showAd displays the ad if present; when it closes
 * or fails to show, the ad is cleared and onInterstitialClosed is called on the activity if it
 * implements OnInterstitialClosedListener. A shown ad is dropped, so loadAd must run again before
 * the next showAd.
 */
package com.quadazo.entendenciasdos;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/** The {@link InterstitialAdManager} controls loading and display of interstitial ads */
public class InterstitialAdManager {

    /**
     * Non-null only between a successful load and the ad closing or failing to show.
     */
    private InterstitialAd interstitialAd;


    public interface OnInterstitialClosedListener {
        void onInterstitialClosed();
    }
    /**
     * Activities that do not implement the listener get no callback.
     */
    private void notifyClosed(Activity activity) {
        if (activity instanceof OnInterstitialClosedListener) {
            ((OnInterstitialClosedListener) activity).onInterstitialClosed();
        }
    }
    /** Check if ad exists and can be shown */
    public boolean isAdLoaded() {
        return interstitialAd != null;
    }
    /**
     * Each call issues a new request with no in-flight check, so overlapping calls can each load
     * and the last one to complete wins.
     */
    public void loadAd(Context context) {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                context,
                context.getResources().getString(R.string.main_StickerPackDetailsActivity_intertistial),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError){
                        Log.d("InterstitialAdManager", loadAdError.toString());
                        interstitialAd = null;
                        // Only network errors retry; any other code leaves the ad null until
                        // loadAd is called again. The retry goes through reloadAd back into
                        // loadAd, so it repeats as long as the network stays down.
                        if (loadAdError.getCode() == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                            new Handler().postDelayed(() -> retryLoad(context), 10000);
                        }
                    }
                    private void retryLoad(Context context) {
                        reloadAd(context);
                    }
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("InterstitialAdManager", "onAdLoaded");
                    }
                });
    }

    private void reloadAd(Context context) {
        loadAd(context);
    }


    /**
     * When no ad is loaded nothing happens, and no close notification is sent either.
     */
    public void showAd(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Don't forget to set the ad reference to null so you
                            // don't show the ad a second time.
                            Log.d("InterstitialAdManager", "Ad dismissed fullscreen content.");
                            interstitialAd = null;
                            // Notify the activity that the interstitial ad is closed
                            notifyClosed(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // An ad that can't be shown is dropped and counts as closed.
                            interstitialAd = null;
                            notifyClosed(activity);
                        }
                    });
            interstitialAd.show(activity);
        }
    }
}
