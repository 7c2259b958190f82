/*
 * Runs the bonus ad flow when the confirmation is tapped: it closes the confirmation, shows a
 * non-cancelable loading dialog and requests a rewarded ad, and if that load fails it requests an
 * interstitial instead. State is shared through fields on the owning activity (ad references,
 * rewardEarned and the three dialogs) and through the "AnuncioBonificado" preferences, whose time,
 * watched and granted keys record the bonus. Each path ends with a warning toast, with nothing, or
 * with a non-cancelable bonus dialog whose accept button writes the flags and refreshes the pack
 * list.
 */
package com.quadazo.entendenciasdos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import io.github.muddz.styleabletoast.StyleableToast;

/**
 * Click handler for the bonus confirmation. It tries a rewarded ad, falls back to an interstitial,
 * and grants the bonus through the same accept dialog on either path.
 */
class SuperiorListActivityRewardAdClickListener implements View.OnClickListener {
    /**
     * The owning screen; it must be set before the first click, since every step reads and writes
     * its fields.
     */
    StickerPackListActivitySuperior activity;
    @Override
    public void onClick(View v) {
        // Reset before loading so a reward from an earlier ad cannot unlock the dialog for this
        // one.
        activity.rewardEarned = false;
        // The confirmation closes first, so only the loading dialog is on screen while the ad
        // loads.
        activity.confirmDialog.dismiss();
        // ver el anuncio
        activity.loadingDialog = new ProgressDialog(activity);
        activity.loadingDialog.show();
        // Not cancelable, so the loading dialog stays until an outcome below dismisses it.
        activity.loadingDialog.setCancelable(false);
        // The content view is set after show(), because the dialog builds its default layout when
        // first shown and would replace a view set earlier.
        activity.loadingDialog.setContentView(R.layout.progress_dialog);
        activity.loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Looked up only after setContentView, so it resolves inside the progress_dialog layout.
        TextView dialogText = activity.loadingDialog.findViewById(R.id.mensaje);
        dialogText.setVisibility(View.VISIBLE);

        // This request is used for the rewarded load only; the interstitial fallback builds its
        // own.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Cargar y luego mostrar el anuncio
        RewardedAd.load(activity, activity.getResources().getString(R.string.admob_rewarded_id), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // If loading the rewarded ad fails, then try loading an interstitial.
                activity.rewardedAd = null;
                AdRequest adRequest = new AdRequest.Builder().build();
                // The fallback uses a separate ad unit id from resources and shares the same
                // loading dialog, which stays open until this second load resolves.
                InterstitialAd.load(activity, activity.getResources().getString(R.string.admob_interstitial_id), adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // On this path no ad is shown. The loading dialog closes with a
                                // warning toast and no preference changes.
                                activity.interstitialAd = null;
                                activity.loadingDialog.dismiss();
                                StyleableToast.makeText(activity, activity.getResources().getString(R.string.bonusFailedMessage), Toast.LENGTH_LONG, R.style.warningToast).show();
                            }

                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd ad) {
                                // The loading dialog is closed before show(), so it is not left
                                // around the full-screen ad.
                                activity.interstitialAd = ad;
                                activity.loadingDialog.dismiss();
                                if (activity.interstitialAd != null) {
                                    activity.interstitialAd.show(activity);
                                }
                                activity.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {

                                    }
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Unlike the rewarded path, any dismissal of the
                                        // interstitial leads to the bonus dialog, because an
                                        // interstitial gives no reward callback to check.
                                        activity.interstitialAd = null;
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        // Inflated with no parent and handed to the builder; the
                                        // same bonus_layout and btnBonusOk are used on both paths.
                                        View customView = activity.getLayoutInflater().inflate(R.layout.bonus_layout, null);
                                        builder.setView(customView);
                                        // Non-cancelable, so the only way out is the accept
                                        // button, which is also what writes the granted flag.
                                        builder.setCancelable(false);
                                        CardView acceptButtonFromBonusDialog = customView.findViewById(R.id.btnBonusOk);
                                        acceptButtonFromBonusDialog.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // On accept, writes the time, the watched flag and
                                                // the granted flag together. The rewarded path
                                                // splits these between the reward and the accept
                                                // tap.
                                                SharedPreferences.Editor editor = activity.getSharedPreferences("AnuncioBonificado", Context.MODE_PRIVATE).edit();
                                                // The time is stored as epoch milliseconds from
                                                // System.currentTimeMillis, so code reading
                                                // "horayfecha" must use the same unit.
                                                editor.putLong("horayfecha", System.currentTimeMillis());
                                                editor.putBoolean("vioAnuncio", true);
                                                editor.putBoolean("bonificado", true);
                                                // apply() updates the in-memory preferences at once
                                                // and writes to disk in the background, so the three
                                                // keys change together.
                                                editor.apply();
                                                StyleableToast.makeText(activity, activity.getResources().getString(R.string.bonusReceivedMessage), Toast.LENGTH_LONG, R.style.successToast).show();
                                                // Rebuilds the list from the activity's current
                                                // packs after the flags are written.
                                                activity.setupStickerPackList(activity.stickerPacks);
                                                activity.bonusDialog.dismiss();
                                            }
                                        });
                                        // bonusDialog is kept on the activity so the accept
                                        // listener, which runs later, can dismiss it.
                                        activity.bonusDialog = builder.create();
                                        activity.bonusDialog.show();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // If the interstitial cannot be shown, the reference is
                                        // dropped and no dialog or toast follows; the loading
                                        // dialog was already dismissed when the ad loaded.
                                        activity.interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdImpression() {

                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // The dialog was already closed in onAdLoaded, and a
                                        // second dismiss of a closed dialog has no effect.
                                        activity.loadingDialog.dismiss();
                                    }
                                });
                            }
                        });
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                // As on the interstitial path, the loading dialog is closed before the ad is
                // shown.
                activity.rewardedAd = ad;
                activity.loadingDialog.dismiss();
                // The reward listener must have run by the time the ad is dismissed, or the bonus
                // dialog below never appears.
                activity.rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Handle the reward.
                        activity.rewardEarned = true;
                        SharedPreferences.Editor editor = activity.getSharedPreferences("AnuncioBonificado", Context.MODE_PRIVATE).edit();
                        // The time and the watched flag are stored as soon as the reward arrives,
                        // so they are kept even if the user never taps accept; "bonificado" waits
                        // for that tap.
                        editor.putLong("horayfecha", System.currentTimeMillis());
                        editor.putBoolean("vioAnuncio", true);
                        editor.apply();
                    }
                });
                activity.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                    }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Cleared on dismissal; every click loads a fresh ad, so the old one is
                        // not reused.
                        activity.rewardedAd = null;
                        // The dialog appears only if the reward listener above set rewardEarned.
                        // Otherwise nothing is granted and the preferences stay as they were.
                        if (activity.rewardEarned) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            View customView = activity.getLayoutInflater().inflate(R.layout.bonus_layout, null);
                            builder.setView(customView);
                            builder.setCancelable(false);
                            CardView acceptButtonFromBonusDialog = customView.findViewById(R.id.btnBonusOk);
                            acceptButtonFromBonusDialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Sets only "bonificado", because the time and the watched
                                    // flag were already written when the reward arrived.
                                    SharedPreferences.Editor editor = activity.getSharedPreferences("AnuncioBonificado", Context.MODE_PRIVATE).edit();
                                    editor.putBoolean("bonificado", true);
                                    editor.apply();
                                    // Here the list is rebuilt before the success toast, the
                                    // reverse of the interstitial path; both end by closing
                                    // bonusDialog.
                                    activity.setupStickerPackList(activity.stickerPacks);
                                    StyleableToast.makeText(activity, activity.getResources().getString(R.string.bonusReceivedMessage), Toast.LENGTH_LONG, R.style.successToast).show();
                                    activity.bonusDialog.dismiss();
                                }
                            });
                            activity.bonusDialog = builder.create();
                            activity.bonusDialog.show();
                        }
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed show ends the flow silently: the loading dialog is already
                        // closed and, with no reward, no preference is written.
                        activity.rewardedAd = null;
                    }
                    @Override
                    public void onAdImpression() {
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });
            }
        });
    }
}
