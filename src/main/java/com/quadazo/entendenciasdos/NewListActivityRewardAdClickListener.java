/*
 * On click, closes the reward prompt, shows a non-cancelable loading dialog and requests a
 * rewarded ad, falling back to an interstitial if that load fails. Every step reads and writes
 * fields of the StickerPackListActivityNew held in activity (dialog, rewardedAd, interstitialAd,
 * rewardeado, bonusDialog), so that field must be set before the first click. Both paths end in
 * the same podra_utilizar_compartir dialog, whose button stores flags in the AnuncioBonificado
 * preferences, reruns setupStickerPacks on activity.stickerPacks and dismisses itself.
 */
package com.quadazo.entendenciasdos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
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

// Carga un anuncio bonificado (o uno intersticial si no hay) y habilita compartir al verlo.
class NewListActivityRewardAdClickListener implements View.OnClickListener {
    /**
     * Must be non-null before onClick, which dereferences it on its first line; every callback
     * below works against this one instance.
     */
    StickerPackListActivityNew activity;


    @Override
    public void onClick(View view) {
        // This is cleared before each load, so only a reward earned from this ad can open the
        // bonus dialog.
        activity.rewardeado = false;
        // rewardPromptDialog must already exist; it closes before the loading dialog appears, so
        // the two never stack.
        activity.rewardPromptDialog.dismiss();
        // Each click puts a fresh ProgressDialog in activity.dialog; the ad callbacks later
        // dismiss whichever instance the field holds when they run.
        activity.dialog = new ProgressDialog(activity);
        activity.dialog.show();
        activity.dialog.setCancelable(false);
        // The custom layout is set after show(), and the dialog is already non-cancelable, so Back
        // cannot close it while ads load.
        activity.dialog.setContentView(R.layout.loading_window);
        activity.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView textnotributos = activity.dialog.findViewById(R.id.textnotributos);
        textnotributos.setVisibility(View.VISIBLE);
        // The ad units come from the string resources RewardedAd and I, so switching units needs
        // no code change.
        AdRequest adRequest = new AdRequest.Builder().build();

        // If no rewarded ad loads, an interstitial is tried instead. The toast appears only when
        // both fail.
        RewardedAd.load(activity, activity.getResources().getString(R.string.RewardedAd), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // Clearing the field drops any rewarded ad kept from an earlier click once this
                // load has failed.
                activity.rewardedAd = null;
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(activity, activity.getResources().getString(R.string.I), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        activity.interstitialAd =null;
                        // With both loads failed, only the toast remains; no preference is
                        // written, so nothing is granted.
                        activity.dialog.dismiss();

                        StyleableToast.makeText(
                                activity,activity.getResources().getString(R.string.ad_carga) , Toast.LENGTH_LONG, R.style.mytoast1
                        ).show();
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitial) {
                        activity.interstitialAd = interstitial;

                        // The loading dialog closes before the interstitial takes the screen.
                        activity.dialog.dismiss();
                        if (activity.interstitialAd != null) {
                            activity.interstitialAd.show(activity );
                        }
                        // Clears interstitialAd when the ad closes or fails to show, and on close
                        // builds the bonus dialog.
                        activity.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdClicked() {}

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Dropping the reference means each click loads a new interstitial
                                // instead of reusing one that has already been shown.
                                activity.interstitialAd = null;

                                // On the interstitial path, the bonus dialog shows with no
                                // reward check.
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                LayoutInflater inflater = activity.getLayoutInflater();

                                View dialogView = inflater.inflate(R.layout.podra_utilizar_compartir, null);
                                builder.setView(dialogView);
                                // Back and outside taps cannot close it, so the button, which
                                // writes the flags, is the only way out.
                                builder.setCancelable(false);

                                CardView aceptar = dialogView.findViewById(R.id.dialogButton);
                                aceptar.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        // The same private AnuncioBonificado file is written on
                                        // both paths, so readers need not know which ad was seen.
                                        final SharedPreferences sharedPreferences = activity.getSharedPreferences("AnuncioBonificado", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        // On the interstitial path the timestamp, vioAnuncio and
                                        // bonificado are saved together on confirm. Closing before
                                        // confirming leaves no bonus and nothing pending for
                                        // showBonusDialog.
                                        editor.putLong("horayfecha", System.currentTimeMillis());
                                        editor.putBoolean("vioAnuncio", true);
                                        editor.putBoolean("bonificado", true);
                                        // apply() returns at once and writes to disk in the
                                        // background; later reads in this process already see the
                                        // new values.
                                        editor.apply();

                                        StyleableToast.makeText( activity,activity.getResources().getString(R.string.podra_compartir) ,Toast.LENGTH_LONG, R.style.mytoast2).show();
                                        // The list is rebuilt only after the flags are stored, so
                                        // anything it reads from these preferences sees bonificado
                                        // as true.
                                        activity. setupStickerPacks(activity.stickerPacks);
                                        activity.bonusDialog.dismiss();
                                    }
                                });

                                // Kept on the activity because the button's listener dismisses the
                                // dialog through this field.
                                activity.bonusDialog = builder.create();
                                activity.bonusDialog.show();

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A show failure builds no dialog, so the click ends with nothing
                                // granted.
                                activity.interstitialAd = null;
                            }

                            @Override
                            public void onAdImpression() {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                activity.dialog.dismiss();
                            }
                        });

                    }
                });

            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewarded) {
                // The ad is shown at once, and the loading dialog closes first so it is not left
                // behind the ad.
                activity.rewardedAd = rewarded;
                activity.dialog.dismiss();
                // The check made when the ad closes relies on this listener having run before the
                // user closes the ad.
                activity.rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // On the rewarded path, the timestamp and vioAnuncio are saved as soon as
                        // the reward is earned. bonificado waits for the confirm button, and
                        // showBonusDialog offers it again on the next start if that step was
                        // skipped.
                        activity.rewardeado = true;

                        SharedPreferences sharedPreferences = activity.getSharedPreferences("AnuncioBonificado", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Milliseconds since the epoch from System.currentTimeMillis, the same
                        // unit the interstitial path stores.
                        editor.putLong("horayfecha", System.currentTimeMillis());
                        editor.putBoolean("vioAnuncio", true);
                        editor.apply();
                    }
                });

                // Clears rewardedAd once the ad closes or fails to show, and on close offers the
                // bonus dialog.
                activity.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    public void onAdClicked() {}

                    public void onAdDismissedFullScreenContent() {
                        activity.rewardedAd = null;
                        // The bonus dialog appears only if the reward callback ran for this ad.
                        if (activity.rewardeado) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            LayoutInflater inflater = activity.getLayoutInflater();

                            View dialogView = inflater.inflate(R.layout.podra_utilizar_compartir, null);
                            builder.setView(dialogView);
                            // As on the interstitial path, only the button can close this dialog.
                            builder.setCancelable(false);


                            CardView aceptar = dialogView.findViewById(R.id.dialogButton);
                            aceptar.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    final SharedPreferences sharedPreferences = activity.getSharedPreferences("AnuncioBonificado", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // Only bonificado is written here, since horayfecha and
                                    // vioAnuncio were stored when the reward was earned.
                                    editor.putBoolean("bonificado", true);
                                    editor.apply();

                                    activity.setupStickerPacks(activity.stickerPacks);
                                    StyleableToast.makeText( activity,activity.getResources().getString(R.string.podra_compartir) ,Toast.LENGTH_LONG, R.style.mytoast2).show();
                                    activity.bonusDialog.dismiss();
                                }
                            });


                            activity.bonusDialog = builder.create();
                            activity.bonusDialog.show();
                        }
                    }

                    // When the ad cannot show, rewardeado stays false and no dialog follows.
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        activity.rewardedAd = null;
                    }

                    public void onAdImpression() {
                    }

                    public void onAdShowedFullScreenContent() {
                    }
                });
            }
        });
    }

}
