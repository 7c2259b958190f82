/*
 * Handles a tap on the reward prompt's yes button by loading and showing a rewarded video, and
 * falls back to an interstitial when the video fails to load. All of its state lives on the
 * StickerPackListActivity it is given: the loadingDialog, rewardDialog, bonusDialog, rewardedAd,
 * interstitialAd and rewardEarned fields are read and written here. Because of that, activity must
 * be set before onClick runs. A watched ad is recorded in the AnuncioBonificado preferences under
 * horayfecha, vioAnuncio and bonificado, which the activity's resetBonusIfExpired and
 * showBonusDialogIfEligible read when it is created. Accepting the bonus dialog rebinds the
 * activity's sticker pack list.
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
 * showRewardDialog creates a fresh instance for each prompt and assigns activity right after
 * construction. There is no constructor, so the field stays null until that assignment.
 */
class RewardAdClickListener implements View.OnClickListener {
    StickerPackListActivity activity;

    @Override
    public void onClick(View v) {
        // Indicamos que aún no se ha obtenido la recompensa
        activity.rewardEarned = false;

        // Cerramos el diálogo de recompensa para que no quede abierto.
        activity.rewardDialog.dismiss();

        // Mostramos un diálogo de progreso mientras se carga el anuncio.
        activity.loadingDialog = new ProgressDialog(activity);
        // The content view is set after show() because ProgressDialog, being an AlertDialog,
        // installs its own layout when it is first shown, and that would replace a layout set
        // earlier.
        activity.loadingDialog.show();
        activity.loadingDialog.setCancelable(false);
        activity.loadingDialog.setContentView(R.layout.dialog_progress);
        // A transparent window background leaves only what dialog_progress itself draws visible.
        activity.loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // dialog_progress must contain a view with id title, otherwise setVisibility below throws.
        TextView textView = activity.loadingDialog.findViewById(R.id.title);

        // Aseguramos que el título sea visible
        textView.setVisibility(View.VISIBLE);

        // Creamos la solicitud de anuncio con la API actual.
        AdRequest adRequest = new AdRequest.Builder().build();

        // ID del anuncio de recompensa: se obtiene de los recursos
        String adUnitIdReward = activity.getResources().getString(R.string.interstitial_ad_unit_id);

        // The load is asynchronous. The loading dialog, which cannot be cancelled, stays up until
        // one of the callbacks below dismisses it.
        RewardedAd.load(activity,
                adUnitIdReward, adRequest, new RewardedAdLoadCallback() {
                    // A failed rewarded load does not end the flow: a second request is made for
                    // an interstitial under a different ad unit resource, and the loading dialog
                    // remains on screen until that request resolves.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Nulificamos la referencia al anuncio para evitar usarlo mal.
                        activity.rewardedAd = null;
                        // Construimos una nueva solicitud para el anuncio intersticial.
                        AdRequest request = new AdRequest.Builder().build();
                        // Cargamos el anuncio intersticial.
                        InterstitialAd.load(activity, activity.getResources().getString(R.string.interstitial2), request,
                                new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                        // Both ads failed, so the reference is cleared, the
                                        // spinner closed and an error toast shown. No preferences
                                        // are written, so no bonus is recorded.
                                        activity.interstitialAd = null;
                                        activity.loadingDialog.dismiss();
                                        StyleableToast.makeText(
                                                activity,
                                                activity.getResources().getString(R.string.error_video),
                                                Toast.LENGTH_LONG,
                                                R.style.errorToast
                                        ).show();
                                    }

                                    @Override
                                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                        // Stored on the activity so the dismissal and show-failure
                                        // callbacks can clear it later.
                                        activity.interstitialAd = interstitialAd;
                                        activity.loadingDialog.dismiss();
                                        // Si ya tenemos el anuncio intersticial se despliega, si hubo algún error entra por el error
                                        if (activity.interstitialAd != null) {
                                            activity.interstitialAd.show(activity);
                                        }
                                        // On this fallback path, closing the interstitial leads
                                        // straight to the bonus dialog; there is no earned-reward
                                        // check like the one in the rewarded path.
                                        activity.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                activity.interstitialAd = null;
                                                // Construir el cuadro de diálogo para notificar el bono
                                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                // Inflar el diseño del cuadro de diálogo
                                                View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_bonus_earned, null);
                                                // The dialog cannot be cancelled, so back presses
                                                // and outside taps leave it open and the accept card
                                                // is the only way to close it.
                                                builder.setView(dialogView);
                                                builder.setCancelable(false);
                                                // Obtener una referencia al botón dentro del cuadro de diálogo
                                                CardView acceptCard = dialogView.findViewById(R.id.ibYoutube);
                                                // Agregar un escuchador de clic al botón
                                                acceptCard.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Obtenemos la referencia a la zona del SP
                                                        SharedPreferences prefs = activity.getSharedPreferences("AnuncioBonificado", Context.MODE_PRIVATE);
                                                        // establecemos cuando abre el anuncio a la referencia del SP
                                                        SharedPreferences.Editor editor = prefs.edit();
                                                        // This path writes all three keys at acceptance
                                                        // time. horayfecha therefore marks the moment of
                                                        // acceptance, and bonificado set to true keeps
                                                        // showBonusDialogIfEligible from offering the dialog
                                                        // again on the next launch.
                                                        editor.putLong("horayfecha", System.currentTimeMillis());
                                                        editor.putBoolean("vioAnuncio", true);
                                                        editor.putBoolean("bonificado", true);
                                                        editor.apply();
                                                        // Agradecemos con un toast
                                                        StyleableToast.makeText(
                                                                activity,
                                                                activity.getResources().getString(R.string.agradecimiento_compartir),
                                                                Toast.LENGTH_LONG,
                                                                R.style.exampleToast
                                                        ).show();
                                                        // Rebuilds the pack list with a new adapter, so the
                                                        // rows are bound again after the flags have been
                                                        // written.
                                                        activity.showStickerPacks(activity.stickerPacks);
                                                        // Cerrar el cuadro de diálogo
                                                        activity.bonusDialog.dismiss();
                                                    }
                                                });

                                                // bonusDialog is assigned before show(), so the
                                                // field is already set when the accept handler
                                                // dismisses it.
                                                activity.bonusDialog = builder.create();
                                                activity.bonusDialog.show();
                                            }

                                            // When the interstitial cannot be shown, only the
                                            // reference is cleared. The spinner was already closed
                                            // in onAdLoaded, and no bonus is written.
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                // cuando el anuncio no se pudo mostrar.
                                                activity.interstitialAd = null;
                                            }

                                            @Override
                                            public void onAdClicked() {

                                            }

                                            @Override
                                            public void onAdImpression() {

                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                // The loading dialog was already dismissed when the
                                                // ad loaded; calling dismiss on a dialog that is not
                                                // showing has no effect.
                                                activity.loadingDialog.dismiss();
                                            }
                                        });
                                    }
                                });
                    }

                    // The video is shown straight after loading. The reward listener records the
                    // view, and the full-screen callback set below shows the bonus dialog once the
                    // ad closes.
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        // Obtenemos la referencia al anuncio de recompensa.
                        activity.rewardedAd = rewardedAd;
                        // Ocultamos el progressDialog.
                        activity.loadingDialog.dismiss();

                        // Mostramos el anuncio de recompensa.
                        activity.rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                // Cuando termina el video, actualizamos el estado de recompensa.
                                activity.rewardEarned = true;
                                // Obtenemos la referencia a la zona del SP
                                SharedPreferences prefs = activity.getSharedPreferences("AnuncioBonificado", Context.MODE_PRIVATE);
                                // establecemos cuando abre el anuncio a la referencia del SP
                                SharedPreferences.Editor editor = prefs.edit();
                                // Only horayfecha and vioAnuncio are written here, and bonificado
                                // stays false until the user accepts. If the app stops in between,
                                // showBonusDialogIfEligible sees vioAnuncio true and bonificado
                                // false at the next creation and offers the dialog again.
                                editor.putLong("horayfecha", System.currentTimeMillis());
                                editor.putBoolean("vioAnuncio", true);
                                editor.apply();
                            }
                        });

                        activity.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            // Closing the video before the reward fires only clears the reference.
                            // The dialog appears only when onUserEarnedReward has set rewardEarned
                            // to true.
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Una vez que se cierra el anuncio, nulificamos la referencia.
                                activity.rewardedAd = null;
                                // Si se recibió la recompensa, mostramos el diálogo de felicitación.
                                if (activity.rewardEarned) {
                                    // Creamos un AlertDialog felicitando al usuario
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_bonus_earned, null);
                                    builder.setView(dialogView);
                                    builder.setCancelable(false);
                                    CardView acceptCard = dialogView.findViewById(R.id.ibYoutube);
                                    acceptCard.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Obtenemos la referencia a la zona del SP
                                            SharedPreferences prefs = activity.getSharedPreferences("AnuncioBonificado", Context.MODE_PRIVATE);
                                            // marcamos que ya está bonificado
                                            SharedPreferences.Editor editor = prefs.edit();
                                            // Only bonificado is written on acceptance. The
                                            // 24-hour window checked by resetBonusIfExpired keeps
                                            // counting from the horayfecha saved when the reward
                                            // was earned.
                                            editor.putBoolean("bonificado", true);
                                            editor.apply();
                                            activity.showStickerPacks(activity.stickerPacks);
                                            // Agradecemos con un toast
                                            StyleableToast.makeText(activity, activity.getResources().getString(R.string.agradecimiento_compartir), Toast.LENGTH_LONG, R.style.exampleToast).show();
                                            activity.bonusDialog.dismiss();
                                        }
                                    });

                                    // Assigned before show(), because the accept handler above
                                    // dismisses the dialog through this field.
                                    activity.bonusDialog = builder.create();
                                    activity.bonusDialog.show();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A video that cannot be shown leaves rewardEarned false, so no
                                // bonus dialog follows. The loading dialog was already closed in
                                // onAdLoaded.
                                activity.rewardedAd = null;
                            }

                            @Override
                            public void onAdClicked() {

                            }

                            @Override
                            public void onAdImpression() {

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }
                }
        );
    }
}
