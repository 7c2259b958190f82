/*
 * Shows one sticker pack taken from the launching intent: its title, sticker count, premium or
 * personal status, tray icon and a grid of sticker previews whose column count follows the list
 * width. The footer shows either the add buttons or the unlock button. The choice depends on the
 * pack's publisher and a reward flag kept in shared preferences and mirrored in rewardUnlocked.
 * Tapping unlock asks for consent, loads a rewarded ad, and falls back to an interstitial if that
 * fails; either ad can set the flag and swap the buttons when it closes. On every resume a
 * background task runs the whitelist check and refreshes the buttons, and onPause cancels it.
 */
package com.quadazo.entendenciasdos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadazo.entendenciasdos.Api.BottomFadingRecyclerViewApi;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.github.muddz.styleabletoast.StyleableToast;

import java.lang.ref.WeakReference;

/**
 * Adding a pack goes through an intent to WhatsApp; if no app can handle it, the inherited
 * requestAddStickerPack is called instead.
 */
public class StickerPackDetailsActivity extends AddStickerPackActivity implements View.OnClickListener {
    /**
     * Holds the loaded rewarded ad only from load until it is dismissed or fails to show, because
     * a loaded full-screen ad can be shown only once.
     */
    private RewardedAd rewardedAd;
    private AdView adView;
    /**
     * Assigned by showRewardDialog just before the dialog is shown, so its yes and no handlers can
     * dismiss it.
     */
    private AlertDialog rewardDialog;
    private InterstitialAd interstitialAd;
    private View bottomShadow;


    /**
     * Each pack detail goes into the intent as a separate string extra. The tray icon arrives
     * already turned into a URI string by onOptionsItemSelected, so the info screen does not need
     * to build it again.
     */
    private void openPackInfo(String website, String email, String privacyPolicy, String licenseAgreement, String trayIcon) {
        Intent intent = new Intent(this, StickerPackInfoActivity.class);
        intent.putExtra("sticker_pack_id", stickerPack.identifier);
        intent.putExtra("sticker_pack_website", website);
        intent.putExtra("sticker_pack_email", email);
        intent.putExtra("sticker_pack_privacy_policy", privacyPolicy);
        intent.putExtra("sticker_pack_license_agreement", licenseAgreement);
        intent.putExtra("sticker_pack_tray_icon", trayIcon);
        startActivity(intent);
    }

    /**
     * Opens when no WhatsApp variant is found by the add button. Both entries are made visible,
     * but only the first gets a click handler, which adds the pack and closes the sheet.
     */
    private void showAddPackSheet() {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        sheet.setContentView(R.layout.bottom_sheet_install);
        sheet.setCancelable(true);

        LinearLayout waLayout = sheet.findViewById(R.id.wassapLayout);
        LinearLayout wbLayout = sheet.findViewById(R.id.wassBusinessApLayout);

        waLayout.setVisibility(View.VISIBLE);
        wbLayout.setVisibility(View.VISIBLE);

        waLayout.setOnClickListener(view -> onSheetShareClick(sheet, view));

        sheet.show();
    }

    /**
     * The order matters: the add intent is fired first, and then the sheet is dismissed so it is
     * not left over the screen when the user returns.
     */
    private void onSheetShareClick(BottomSheetDialog sheet, View view) {
        addStickerPackToWhatsApp();
        sheet.dismiss();
    }


    private StickerPack stickerPack;

    /**
     * In-memory copy of the stored reward flag. onCreate reads it, setRewardUnlocked and
     * clearRewardFlag write both copies, and updateButtons reads it to decide which footer to
     * show.
     */
    Boolean rewardUnlocked;
    private GridLayoutManager layoutManager;
    private StickerPreviewAdapter stickerPreviewAdapter;
    /**
     * Last span count applied to the grid. It starts at 0, so the first layout pass always counts
     * as a change.
     */
    private int numColumns;

    LinearLayout addButton;
    ImageView instagramButton;
    ImageView closeButton;
    TextView backButton;
    BottomFadingRecyclerViewApi recyclerView;

    TextView banner_title;
    TextView banner_Author;
    TextView banner_packs;
    TextView banner_status;
    ImageView banner_trayIcon;
    ImageView info_icon;
    ImageView header_icon;
    LinearLayout normal_btns;
    LinearLayout unlock_btns;
    LinearLayout adContainer;

    View loadingView;

    /**
     * Runs after every layout pass and fits as many columns as whole image cells fit in the list.
     * For example, a width of 1080 px with a 300 px image size gives 1080 / 300 = 3 columns,
     * because integer division drops the remainder.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int colums = recyclerView.getWidth() / recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
            updateSpanCount(colums);
        }
    };


    /**
     * Global layout fires often, so the span count and adapter refresh run only when the column
     * count really changes. notifyDataSetChanged makes the cells rebind at their new size.
     */
    private void updateSpanCount(int columns) {
        if (this.numColumns != columns) {
            layoutManager.setSpanCount(columns);
            this.numColumns = columns;
            RecyclerView.Adapter adapter = this.stickerPreviewAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Shows the shadow only once the list has scrolled away from its top. It is checked both while
     * scrolling and when the scroll state changes, so the shadow is right after flings and
     * programmatic scrolls too.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private void updateShadowVisibility(RecyclerView rv) {
            int verticalOffset = rv.computeVerticalScrollOffset();
            boolean shouldShowShadow = verticalOffset > 0;
            if (bottomShadow != null) {
                // INVISIBLE rather than GONE keeps the shadow's space in the layout, so the list
                // does not jump when it toggles.
                bottomShadow.setVisibility(shouldShowShadow ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
            super.onScrollStateChanged(rv, newState);
            updateShadowVisibility(rv);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            updateShadowVisibility(rv);
        }
    };


    /**
     * A new task is created in each onResume and cancelled in onPause, because an AsyncTask can be
     * executed only once.
     */
    private WhiteListCheckAsyncTask whiteListCheckAsyncTask;

    View.OnClickListener clickListener;



    /**
     * Returns true if either the regular or the business package is installed, and false only when
     * neither is found.
     */
    private boolean isWhatsAppInstalled() {
        PackageManager pm = getPackageManager();
        boolean isWhatsAppInstalled = WhitelistCheck.isPackageInstalled("com.whatsapp", pm);
        boolean isWhatsAppBusinessInstalled = WhitelistCheck.isPackageInstalled("com.whatsapp.w4b", pm);

        if (isWhatsAppInstalled && isWhatsAppBusinessInstalled) {
            return true;
        } else if (isWhatsAppInstalled) {
            return true;
        } else if (isWhatsAppBusinessInstalled) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Holds the activity only through a weak reference, so a check still running after the screen
     * closes does not keep the activity in memory.
     */
    static class WhiteListCheckAsyncTask extends AsyncTask<StickerPack, Void, Boolean> {
        private final WeakReference<StickerPackDetailsActivity> stickerPackDetailsActivityWeakReference;

        WhiteListCheckAsyncTask(StickerPackDetailsActivity stickerPackDetailsActivity) {
            this.stickerPackDetailsActivityWeakReference = new WeakReference<>(stickerPackDetailsActivity);
        }

        @Override
        protected final Boolean doInBackground(StickerPack... stickerPacks) {
            // Only the first pack passed to execute is checked.
            StickerPack stickerPack = stickerPacks[0];
            StickerPackDetailsActivity stickerPackDetailsActivity = stickerPackDetailsActivityWeakReference.get();

            // The activity may already have been collected. Then the task returns false without
            // checking.
            if (stickerPackDetailsActivity == null) {
                return false;
            }
            return WhitelistCheck.isWhitelisted(stickerPackDetailsActivity, stickerPack.identifier);
        }

        /**
         * Runs on the main thread once the check finishes. It does not run if the task was
         * cancelled in onPause, so a paused screen is not updated.
         */
        @Override
        protected void onPostExecute(Boolean isWhitelisted) {
            StickerPackDetailsActivity stickerPackDetailsActivity = stickerPackDetailsActivityWeakReference.get();
            if (stickerPackDetailsActivity != null) {
                stickerPackDetailsActivity.updateButtons(isWhitelisted);
            }
        }
    }

    // VIP packs stay locked until a rewarded ad has been watched
    private void updateButtons(Boolean unlocked) {
        // A pack counts as premium only when its publisher exactly equals "QuadaZo_Vip". Such a
        // pack shows the unlock footer until rewardUnlocked becomes true; every other pack shows
        // the normal add buttons.
        if (stickerPack.publisher.equals("QuadaZo_Vip") && !rewardUnlocked) {
            normal_btns.setVisibility(View.GONE);
            unlock_btns.setVisibility(View.VISIBLE);
        } else {
            normal_btns.setVisibility(View.VISIBLE);
            unlock_btns.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling with interrupt set to true stops onPostExecute from reaching an activity that
        // is no longer in the foreground.
        if (whiteListCheckAsyncTask != null && !whiteListCheckAsyncTask.isCancelled()) {
            whiteListCheckAsyncTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the buttons are checked again after the user
        // comes back from WhatsApp or from an ad.
        whiteListCheckAsyncTask = new WhiteListCheckAsyncTask(this);
        whiteListCheckAsyncTask.execute(stickerPack);
    }

    /**
     * The banner container stays hidden unless a banner actually loads; a failed load hides it
     * again, so there is no empty gap at the bottom.
     */
    private void setupAdView() {

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adContainer.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    private void addStickerPackToWhatsApp() {
        Intent intent = new Intent();
        // Asks WhatsApp to enable the pack by its identifier. The authority extra tells the
        // receiving app which content provider to query for the pack's files.
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", stickerPack.identifier);
        intent.putExtra("sticker_pack_authority", "com.quadazo.entendenciasdos.StickerContentProvider");
        // The lazy pattern strips each HTML entity up to its first semicolon. "A&amp;B&lt;C"
        // becomes "ABC", and "Tom &amp; Jerry" becomes "Tom  Jerry" with the spaces kept.
        intent.putExtra("sticker_pack_name", stickerPack.name.replaceAll("&.*?;", ""));

        try {
            // Wrapped in a chooser so the user can pick between WhatsApp variants. Request code
            // 200 tags the result returned to onActivityResult.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.add_to_whatsapp)), 200);
        } catch (ActivityNotFoundException e) {
            // Reached only when no activity can take the chooser intent. The name passed here has
            // its entities stripped the same way.
            requestAddStickerPack(stickerPack.identifier, stickerPack.name.replaceAll("&.*?;", ""));
        }
    }

    ProgressDialog progressDialog;


    /**
     * Closes the link dialog before leaving for the URL, so it is not still showing when the user
     * returns.
     */
    private void openUrlAndDismiss(Dialog dialog, String url, View view) {
        dialog.dismiss();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }


    /**
     * Writes false to both the stored flag and the in-memory copy. apply saves the change to disk
     * in the background, but later reads in this process see it right away.
     */
    public void clearRewardFlag() {
        SharedPreferences sharedPreferences = getSharedPreferences("appStickers", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("DestacadoExiste", false);
        editor.apply();
        rewardUnlocked = false;
    }

    /**
     * The link opens only when the user taps the link view inside the dialog; tapping outside
     * simply closes the dialog.
     */
    public void showLinkDialog(String link) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.content_dialog);

        View hiperlink = dialog.findViewById(R.id.dialog_Instagram);
        hiperlink.setOnClickListener(v -> openUrlAndDismiss(dialog, link, v));

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Consent dialog for unlocking. The "no" button just closes it. The "yes" button closes it,
     * shows a blocking progress dialog and starts loading the rewarded ad; each load callback is
     * responsible for dismissing the progress dialog.
     */
    public void showRewardDialog() {
        StickerApplication.canRequestAds(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.content_dialog_cancel, null);
        builder.setView(dialogView);

        CardView yesBtn = dialogView.findViewById(R.id.dialog_yesBtn);
        CardView noBtn = dialogView.findViewById(R.id.dialog_noBtn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewardDialog.dismiss();
            }
        });
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewardDialog.dismiss();
                progressDialog = new ProgressDialog(StickerPackDetailsActivity.this);
                progressDialog.show();
                // Not cancelable, so the user cannot leave the spinner while the ad request is
                // still pending.
                progressDialog.setCancelable(false);
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                AdRequest adRequest = new AdRequest.Builder().build();

                // The ad unit id comes from string resources. The callbacks run later on the main
                // thread, after this click handler has returned.
                RewardedAd.load(StickerPackDetailsActivity.this, getResources().getString(R.string.reward_ad_unit_id), adRequest, new RewardedAdLoadCallback() {


                    // Without a rewarded ad, fall back to an interstitial
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // The stored flag is cleared before the fallback, so only an interstitial
                        // impression can unlock it from here.
                        rewardedAd = null;
                        clearRewardFlag();
                        AdRequest adRequest = new AdRequest.Builder().build();
                        InterstitialAd.load(StickerPackDetailsActivity.this, getResources().getString(R.string.interst_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // If neither ad loads, the spinner is closed and the flag stays
                                // false, so the pack remains locked.
                                progressDialog.dismiss();
                                clearRewardFlag();
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitial) {
                                interstitialAd = interstitial;
                                // The interstitial is shown right away, and the spinner is removed
                                // once showing has been requested.
                                interstitialAd.show(StickerPackDetailsActivity.this);
                                progressDialog.dismiss();

                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Once the ad closes, the footer switches to the add
                                        // buttons only if the impression already set the flag.
                                        if (rewardUnlocked) {
                                            updateButtons(true);
                                        }
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        // The unlock happens as soon as the interstitial makes an
                                        // impression, without the user having to finish it.
                                        setRewardUnlocked();
                                        StyleableToast.makeText(StickerPackDetailsActivity.this,
                                                getResources().getString(R.string.enjoy_all_packs),
                                                Toast.LENGTH_LONG,
                                                R.style.MyToast_Toast).show();
                                    }

                                    @Override
                                    public void onAdClicked() {
                                    }
                                });


                            }
                        });
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {

                        // The spinner is dismissed before the ad takes over the screen.
                        rewardedAd = ad;
                        progressDialog.dismiss();

                        rewardedAd.show(StickerPackDetailsActivity.this, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                // Only this callback sets the flag on the rewarded path, so
                                // closing the ad early leaves the pack locked.
                                setRewardUnlocked();
                                StyleableToast.makeText(StickerPackDetailsActivity.this,
                                        getResources().getString(R.string.enjoy_all_packs),
                                        Toast.LENGTH_LONG,
                                        R.style.MyToast_Toast).show();
                            }
                        });

                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The reference is cleared because the ad cannot be shown again.
                                // The footer is refreshed here rather than in the reward callback,
                                // so the change happens after the full-screen ad has closed.
                                rewardedAd = null;
                                if (rewardUnlocked) {
                                    updateButtons(true);
                                }

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                rewardedAd = null;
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
        });

        rewardDialog = builder.create();
        rewardDialog.show();
    }

    /**
     * Defaults to false when the key has never been written, so a fresh install starts with
     * premium packs locked.
     */
    public boolean isRewardUnlocked() {
        SharedPreferences sharedPreferences = getSharedPreferences("appStickers", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("DestacadoExiste", false);
    }

    /**
     * Marks the unlock both in preferences and in memory. The stored value outlives this screen
     * and is read again by the next onCreate.
     */
    public void setRewardUnlocked() {
        SharedPreferences sharedPreferences = getSharedPreferences("appStickers", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("DestacadoExiste", true);
        editor.apply();
        rewardUnlocked = true;
    }


    /**
     * Required by View.OnClickListener. Every button on this screen gets its own listener in
     * onCreate, so this method has no work to do.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    @SuppressLint({"MissingInflatedId", "SetTextI18n"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.sticker_pack_details);
        // The pack arrives as a Parcelable extra. Without one, the screen closes and returns at
        // once, because every later step reads stickerPack.
        stickerPack = getIntent().getParcelableExtra("sticker_pack");

        if (stickerPack == null) {
            finish();
            return;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Reads the stored flag before any view is set up, so the first updateButtons call already
        // sees the right state.
        rewardUnlocked = isRewardUnlocked();
        adContainer = findViewById(R.id.adContainer);
        adView = findViewById(R.id.adView);
        // The banner starts hidden; setupAdView's listener shows it only after an ad loads.
        adContainer.setVisibility(View.GONE);
        adView.setVisibility(View.GONE);

        banner_title = findViewById(R.id.banner_title);
        banner_Author = findViewById(R.id.banner_Author);
        banner_packs = findViewById(R.id.banner_packs);
        banner_status = findViewById(R.id.banner_status);
        banner_trayIcon = findViewById(R.id.banner_trayIcon);
        info_icon = findViewById(R.id.info_icon);
        header_icon = findViewById(R.id.header_icon);


        normal_btns = findViewById(R.id.normal_btns);
        unlock_btns = findViewById(R.id.unlock_btns);


        addButton = findViewById(R.id.add_to_whatsapp_button);
        instagramButton = findViewById(R.id.instagram_button);
        closeButton = findViewById(R.id.close_button);
        backButton = findViewById(R.id.backButton);


        String rawTitle = stickerPack.name;
        if (rawTitle != null) {
            // Html.fromHtml renders entities and tags in the stored name. For example, "A&amp;B"
            // is shown as "A&B", while the add intent sends the stripped form instead.
            Spanned cleanTitle = Html.fromHtml(rawTitle);
            banner_title.setText(cleanTitle);
        }

        banner_Author.setText(getResources().getText(R.string.pack_developer) + " Sticker Studio");
        // The count row is hidden when the pack has no sticker list or an empty one, instead of
        // showing a zero.
        if (stickerPack.getStickers() != null && !stickerPack.getStickers().isEmpty()) {
            banner_packs.setText(getResources().getText(R.string.detailsTotal) + " " + Html.fromHtml(String.valueOf(stickerPack.getStickers().size())));
        } else {
            banner_packs.setVisibility(View.GONE);
        }


        if (stickerPack.publisher.equals("QuadaZo_Vip")) {
            banner_status.setText(getResources().getText(R.string.detailsStatus) + " " + getResources().getText(R.string.premium));
        } else {
            banner_status.setText(getResources().getText(R.string.detailsStatus) + " " + getResources().getText(R.string.personal));
        }


        // The tray icon is loaded through the same asset URI scheme used for the info screen, and
        // Glide fetches it off the main thread.
        Glide.with(this).load(StickerPackLoader.buildStickerAssetUri(stickerPack.identifier, stickerPack.trayImageFile)).into(banner_trayIcon);
        // Three columns is only the starting value; the global layout listener replaces it with
        // the count that fits the measured width.
        layoutManager = new GridLayoutManager(this, 3);

        recyclerView = findViewById(R.id.sticker_list);
        recyclerView.setLayoutManager(layoutManager);
        // The listener stays attached for the activity's lifetime, so the column count follows
        // later width changes too.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);


        loadingView = findViewById(R.id.loadingView);
        // The adapter is built only once per activity instance and receives the pack, the error
        // image and the preview sizes from resources.
        if (stickerPreviewAdapter == null) {
            stickerPreviewAdapter = new StickerPreviewAdapter(
                    getLayoutInflater(),
                    R.drawable.sticker_error,
                    getResources().getDimensionPixelSize(R.dimen.sticker_preview_image_size),
                    getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding),
                    stickerPack,
                    clickListener
            );

            recyclerView.setAdapter(stickerPreviewAdapter);
        }


        setupAdView();
        StickerApplication.canRequestAds(this);


        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLinkDialog("https://social.example/creator/");
            }
        });


        // The whole unlock container acts as one button and opens the consent dialog.
        unlock_btns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRewardDialog();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With either WhatsApp variant installed, the pack is sent directly; otherwise the
                // bottom sheet is shown.
                if (isWhatsAppInstalled()) {
                    addStickerPackToWhatsApp();
                } else {
                    showAddPackSheet();
                }
            }
        });

        // Both the back text and the close icon behave like the system back action.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The info item opens the details screen only when a pack is loaded; any other item, or no
        // pack, goes to the default handling.
        if (itemId == R.id.details_action_info) {
            if (stickerPack != null) {
                Uri trayImageUri = StickerPackLoader.buildStickerAssetUri(stickerPack.identifier, stickerPack.trayImageFile);
                openPackInfo(stickerPack.publisherWebsite, stickerPack.publisherEmail, stickerPack.privacyPolicyWebsite, stickerPack.licenseAgreementWebsite, trayImageUri.toString());
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
