// Stand-in for Google Mobile Ads' RewardedAd. No ad network is reachable here: load fails with no
// fill unless a test has called MobileAds.setAdsDelivered(true). show() returns at once; the
// callbacks follow later on the main thread (showed, impression, reward, dismissed).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        MobileAds.deliverLoad(loadCallback, new RewardedAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * The reward is an empty RewardItem with no amount or type, unlike the SDK's.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        RewardItem reward = new RewardItem() {
        };
        new Handler(Looper.getMainLooper()).post(
                () -> MobileAds.playFullScreen(callback, () -> listener.onUserEarnedReward(reward)));
    }
}
