/*
 * Main screen with four frames (packs, trends, apps and a share frame) switched by a bottom
 * navigation bar. The trends and apps lists are reloaded from JSON files in private storage each
 * time their frame opens. onCreate wires every view, takes the pack list from the launching
 * intent, loads a banner ad, checks the bonus state and queries for a store update. The bonus flow
 * spans showRewardDialog, RewardAdClickListener and the AnuncioBonificado preferences: watching an
 * ad sets vioAnuncio and horayfecha, accepting sets bonificado, and resetBonusIfExpired clears all
 * three after 24 hours. Pack rows size their sticker grids in updateGridSpan.
 */
package com.quadazo.entendenciasdos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.entendenciasdos.Adapter.AppsAdapter;
import com.quadazo.entendenciasdos.Api.MappingDTO;
import com.quadazo.entendenciasdos.Api.ResponseDTO;
import com.quadazo.entendenciasdos.Api.StickerPackListAdapterApi;
import com.quadazo.entendenciasdos.Domain.AppsDomain;
import com.quadazo.entendenciasdos.Api.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.github.muddz.styleabletoast.StyleableToast;
import io.github.vejei.bottomnavigationbar.BottomNavigationBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the list of available sticker packs together with the trends, apps and settings sections.
 */
public class StickerPackListActivity extends AddStickerPackActivity implements View.OnClickListener {
    /**
     * Created anew by checkForUpdate on every onCreate.
     */
    AppUpdateManager updateManager;
    private AlertDialog resumeDialog;
    private AdView adBanner;

    /**
     * Holds one count for the whole process in a static field. It starts at 1 and is read and
     * replaced through the two static accessors, so every instance of the activity sees the same
     * value.
     */
    public static class frecuenciaAds {
        private static int count = 1;

        public static int getCount() {
            return count;
        }

        public static void setCount(int count) {
            frecuenciaAds.count = count;
        }
    }

    private RecyclerView packRecycler;
    /**
     * Packs received from the launching intent. They are kept so the bonus accept handlers, both
     * here and in RewardAdClickListener, can rebind the same list.
     */
    ArrayList<StickerPack> stickerPacks;
    FrameLayout homeSection, appsFrame, shareFrame, trendsFrame;
    BottomNavigationBar bottomNav;
    LinearLayout adContainer;
    private StickerPackListAdapter packAdapter;
    private LinearLayoutManager packLayoutManager;
    /**
     * Final, so it is assigned in the constructor. The trends adapter receives it as the listener
     * for its add buttons.
     */
    private final StickerPackListAdapterApi.OnAddButtonClickedListener addButtonListener;
    /**
     * Shared instance taken from StickerApplication in onCreate. onInterstitialClosed relies on it
     * having been set.
     */
    private InterstitialAdManager adManager;

    @Override
    public void onClick(View v) {
    }

    /**
     * Hides the trend list and shows its spinner while Trends.json is read. The parsed list then
     * replaces trendItems and refreshTrendsVisibility decides what ends up visible.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void loadTrends() {
        trendRecycler.setVisibility(View.GONE);
        trendProgress.setVisibility(View.VISIBLE);
        Gson gson = new Gson();
        // Returns null when Trends.json is missing or empty. Gson returns null for a null string,
        // which takes the else branch below.
        String jsonString = readFileContents(getApplicationContext(), "Trends.json");
        ArrayList<ResponseDTO> trends = gson.fromJson(jsonString, new TypeToken<ArrayList<ResponseDTO>>() {
        }.getType());
        if (trends != null) {
            // The same list object stays bound to trendAdapter, so it is cleared and refilled in
            // place rather than replaced.
            trendItems.clear();
            trendItems.addAll(trends);
            trendAdapter.notifyDataSetChanged();
            refreshTrendsVisibility();
        } else {
            // Nothing was parsed, so only the spinner is hidden; the list stays hidden from the
            // first step.
            trendProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards a tapped trend row to onTrendClicked, which maps it and opens the details screen.
     */
    private final StickerPackListAdapterApi.OnContainerLayoutClickedListener containerClickListener =
            new StickerPackListAdapterApi.OnContainerLayoutClickedListener() {
                @Override
                public void onContainerClicked(ResponseDTO sticketPackResponseDTO) {
                    onTrendClicked(sticketPackResponseDTO);
                }
            };

    /**
     * Splits Apps.json in two: the first half fills a horizontal row and the second half a
     * two-column grid. The apps section is revealed only after both adapters are set.
     */
    private void loadApps() {
        ArrayList<ArrayList<AppsDomain>> appsHalves = parseAppsJson(getApplicationContext(), "Apps.json");
        // parseAppsJson returns an empty outer list when the file is missing, empty or malformed.
        // In that case only the spinner is hidden and appsSection keeps its current visibility.
        if (appsHalves.size() < 2) {
            appsProgress.setVisibility(View.GONE);
            return;
        }
        ArrayList<AppsDomain> firstHalf = appsHalves.get(0);
        ArrayList<AppsDomain> secondHalf = appsHalves.get(1);

        // Append filler items to the grid list (one if its size is even, two if odd)
        AppsDomain dummy;
        // With 9 apps the halves are 5 and 4: 4 is even, so one filler makes 5 grid items. With 10
        // apps the halves are 5 and 5: two fillers make 7.
        if (secondHalf.size() % 2 == 0) {
            dummy = new AppsDomain("elementoRelleno", "", "");
        } else {
            secondHalf.add(new AppsDomain("elementoRelleno", "", ""));
            dummy = new AppsDomain("elementoRelleno", "", "");
        }
        secondHalf.add(dummy);

        // First row: horizontal
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        // Views and adapters are looked up and recreated on every call, because the bottom bar
        // calls this method each time the apps frame is entered.
        appsRowRecycler = findViewById(R.id.bannerRecyclerView);
        appsRowRecycler.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        appsRowRecycler.setLayoutManager(layoutManager);
        appsRowAdapter = new AppsAdapter(firstHalf);
        appsRowRecycler.setAdapter(appsRowAdapter);

        // Second section: 2-column grid
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        appsGridRecycler = findViewById(R.id.categoriasRecyclerView);
        appsGridRecycler.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        appsGridRecycler.setLayoutManager(gridLayoutManager);
        appsGridAdapter = new AppsAdapter(secondHalf);
        appsGridRecycler.setAdapter(appsGridAdapter);

        appsProgress.setVisibility(View.GONE);
        appsSection.setVisibility(View.VISIBLE);
    }

    private RecyclerView appsGridRecycler;
    private RecyclerView appsRowRecycler;

    private RecyclerView.Adapter appsRowAdapter;
    private RecyclerView.Adapter appsGridAdapter;
    private RecyclerView trendRecycler;
    LinearLayout appsSection;
    ProgressBar appsProgress, trendProgress;
    CardView policyCard, instagramCard, feedbackCard, followCard;

    /**
     * Tries the store app's details link first and opens the same page as a web link when no
     * activity handles it. It is reached from the update snackbar's action.
     */
    private void openPlayStore() {
        final String playStoreUrl = "market://details?id=" + this.getPackageName();
        final String webStoreUrl = "https://play.google.com/store/apps/details?id=" + this.getPackageName();
        try {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)));
        } catch (android.content.ActivityNotFoundException ex) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webStoreUrl)));
        }
    }

    /**
     * Parses an apps JSON file into two halves (first half / second half).
     * Each half is returned as an {@link ArrayList} of {@link AppsDomain}, wrapped
     * in an outer {@link ArrayList} where index 0 = first half, index 1 = second half.
     *
     * @param context  the {@link Context} used to locate the file
     * @param fileName name of the JSON file in the app's private storage
     * @return a two-element outer list  with the first half and second half as inner lists,
     * or an empty-but-initialized outer list if the file cannot be read or parsed
     */
    private ArrayList<ArrayList<AppsDomain>> parseAppsJson(Context context, String fileName) {
        ArrayList<AppsDomain> list = new ArrayList<>();
        ArrayList<ArrayList<AppsDomain>> twoLists = new ArrayList<>();

        String jsonString = readFileContents(context, fileName);
        if (jsonString != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // Every entry must have app_name, app_img and app_url. A missing key throws
                // JSONException before anything is added to twoLists, so the caller gets an empty
                // outer list.
                JSONArray jsonArray = jsonObject.getJSONArray("apps");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject appJson = jsonArray.getJSONObject(i);
                    String appName = appJson.getString("app_name");
                    String appImage = appJson.getString("app_img");
                    String appUrl = appJson.getString("app_url");

                    list.add(new AppsDomain(appName, appImage, appUrl));
                }

                // ceil() ensures the first half is >= the second for odd-sized lists
                int mid = (int) Math.ceil(list.size() / 2.0);

                // new ArrayList copies the subList view, so the fillers loadApps later adds to the
                // second half do not touch list.
                ArrayList<AppsDomain> firstHalf = new ArrayList<>(list.subList(0, mid));
                ArrayList<AppsDomain> secondHalf = new ArrayList<>(list.subList(mid, list.size()));
                twoLists.add(firstHalf);
                twoLists.add(secondHalf);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return twoLists;
    }

    // Method to check for an update
    private void checkForUpdate() {
        // Only a success listener is attached. When the query fails, no snackbar appears and
        // nothing is reported.
        updateManager = AppUpdateManagerFactory.create(this);
        updateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(this::onUpdateInfo);
    }

    /**
     * The dialog is closed before the viewer for url is started.
     */
    private void openUrlAndDismiss(Dialog dialog, String url, View view) {
        dialog.dismiss();
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void onFeedbackClicked(Dialog dialog, View view) {
        dialog.dismiss();
        sendFeedbackEmail();
    }

    private void onUpdateInfo(AppUpdateInfo info) {
        // Offer the update when one is available and a flexible update is allowed.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            showUpdateSnackbar();
        }
    }

    private void onTrendClicked(ResponseDTO sticketPackResponseDTO) {
        openStickerPackDetails(sticketPackResponseDTO);
    }

    private void onExitClicked(Dialog dialog, View view) {
        exitApp(dialog, view);
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onRateClicked(View view) {
        openRatePage(view);
    }

    /**
     * Positive button of the exit dialog. It closes the dialog and finishes this activity only,
     * whereas exitApp also ends the process.
     */
    private void onExitConfirmed(DialogInterface dialog, int id) {
        dialog.cancel();
        finish();
    }

    private static void onCancelClicked(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    private void onUpdateActionClicked(View view) {
        openPlayStore();
    }

    /**
     * LENGTH_INDEFINITE keeps the bar on screen until it is dismissed or its action, which opens
     * the store page, is tapped.
     */
    private void showUpdateSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                R.string.mensaje_actualizacion, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.actualizar, this::onUpdateActionClicked);
        snackbar.setTextColor(Color.parseColor("#ffffff"));
        snackbar.setActionTextColor(Color.parseColor("#02dc1e"));
        snackbar.setBackgroundTint(Color.parseColor("#444444"));
        snackbar.show();
    }

    /**
     * Reads a file from the app's private files directory as UTF-8 text. It returns null for a
     * missing, empty or unreadable file, and both callers treat null as no data.
     */
    private String readFileContents(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // Check if file exists
        if (!file.exists()) {
            return null;
        }

        try (InputStream fis = context.openFileInput(fileName)) {
            // available() is taken as the file length and sizes a single buffer. A length of zero
            // skips the read and falls through to null.
            int size = fis.available();
            if (size > 0) {
                byte[] buffer = new byte[size];
                fis.read(buffer);
                return new String(buffer, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Created, shown and dismissed by RewardAdClickListener while an ad loads.
     */
    ProgressDialog loadingDialog;
    TextView saveLocationLabel;
    Switch saveLocationSwitch;
    LinearLayout adLayout, trendsLayout, bonusLayout, appsSectionLayout, contactSectionLayout;
    /**
     * rewardDialog is the yes/no prompt from showRewardDialog. bonusDialog holds whichever bonus
     * dialog is on screen, set here or by RewardAdClickListener, so its accept handler can dismiss
     * it.
     */
    AlertDialog rewardDialog, bonusDialog;
    RewardedAd rewardedAd;
    InterstitialAd interstitialAd;
    /**
     * Boxed, and null until RewardAdClickListener resets it to false at the start of each ad flow.
     */
    Boolean rewardEarned;
    /**
     * Final list shared with trendAdapter; loadTrends refills it in place.
     */
    private final ArrayList<ResponseDTO> trendItems = new ArrayList<>();
    private StickerPackListAdapterApi trendAdapter;
    private LinearLayoutManager trendLayoutManager;

    /**
     * Fits as many fixed-width sticker cells as the first visible row's preview container allows,
     * from one to five, and spreads the leftover width as gaps. With cells 80 px wide and a
     * container 350 px wide, the span is 350 / 80 = 4 and the spacing is (350 - 320) / 3 = 10.
     */
    private void updateGridSpan() {
        int cellWidthPx = getResources().getDimensionPixelSize(R.dimen.sticker_cell_width);
        int pos = packLayoutManager.findFirstVisibleItemPosition();
        StickerPackListItemViewHolder vh =
                (StickerPackListItemViewHolder) packRecycler.findViewHolderForAdapterPosition(pos);
        // When no row is visible, bound or measured yet, nothing changes. Because this runs from a
        // global layout listener, the next layout pass tries again.
        if (vh != null) {
            int containerWidth = vh.stickerPreviewContainer.getMeasuredWidth();
            if (containerWidth > 0) {
                int spanCount = containerWidth / cellWidthPx;
                spanCount = Math.min(5, Math.max(spanCount, 1));
                // With a span of 1, the divisor becomes max(0, 1) = 1, so the whole leftover width
                // becomes the spacing value.
                int spacing = (containerWidth - (spanCount * cellWidthPx)) / Math.max(spanCount - 1, 1);
                packAdapter.updateGridSize(spanCount, spacing);
            }
        }
    }

    /**
     * resolveActivity guards the start. When no app accepts a plain-text send, nothing happens and
     * no message is shown.
     */
    private void sendFeedbackEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@developer.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.feedbck_gloop));

        if (emailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

    public StickerPackListActivity() {
        // addButtonListener is final, so it must be assigned here rather than in onCreate.
        addButtonListener = new ApiAddClickListener();
    }

    private final StickerPackListAdapter.OnAddButtonClickedListener packAddListener =
            new ListActivityAddClickListener(this);

    /**
     * Each call builds a new adapter and layout manager for the same RecyclerView. It also adds a
     * global layout listener so updateGridSpan runs once rows have real widths, and it relies on
     * packLayoutManager being assigned before that listener fires.
     */
    final void showStickerPacks(List<StickerPack> stickerPackList) {
        packAdapter = new StickerPackListAdapter(stickerPackList, packAddListener);
        packRecycler.setAdapter(packAdapter);

        packLayoutManager = new LinearLayoutManager(this);
        packLayoutManager.setOrientation(RecyclerView.VERTICAL);
        packRecycler.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        packRecycler.setLayoutManager(packLayoutManager);

        // Adjust span count based on actual width of packs
        packRecycler.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateGridSpan());
    }

    /**
     * Offers the bonus dialog only in the state where an ad was watched but the bonus was not
     * accepted: vioAnuncio true and bonificado false. That is the state the rewarded path leaves
     * when the app stops before acceptance.
     */
    private void showBonusDialogIfEligible() {

        // obtenemos a traves del clave valor la zona donde se almacena el estado del bono
        SharedPreferences prefs = this.getSharedPreferences("AnuncioBonificado", MODE_PRIVATE);
        // obtenemos si ya vio el anuncio de recompensa (vioanuncio) y
        // si aun esta bonificado (bonificado)
        boolean vioanuncio = prefs.getBoolean("vioAnuncio", false);
        boolean bonificado = prefs.getBoolean("bonificado", false);

        if (vioanuncio && !bonificado) {
            // Construir el cuadro de diálogo para notificar el bono
            AlertDialog.Builder builder = new AlertDialog.Builder(StickerPackListActivity.this);
            // Inflar el diseño del cuadro de diálogo
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_bonus_earned, null);
            builder.setView(dialogView);
            // The dialog cannot be cancelled, so the accept card is the only way to close it, and
            // accepting is what sets bonificado.
            builder.setCancelable(false);

            // Obtener una referencia al botón dentro del cuadro de diálogo
            CardView acceptCard = dialogView.findViewById(R.id.ibYoutube);
            // Agregar un escuchador de clic al botón
            acceptCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Obtenemos la referencia a la zona del SP
                    SharedPreferences prefs = getSharedPreferences("AnuncioBonificado", MODE_PRIVATE);
                    // Ponemos la marca de que ya está siendo bonificado
                    SharedPreferences.Editor editor = prefs.edit();
                    // Only bonificado changes. horayfecha keeps the value saved when the ad was
                    // watched, so the 24-hour reset still counts from then.
                    editor.putBoolean("bonificado", true);
                    editor.apply();
                    showStickerPacks(stickerPacks);
                    // Cerrar el cuadro de diálogo
                    bonusDialog.dismiss();
                    // Agradecemos con un toast
                    StyleableToast.makeText(StickerPackListActivity.this, getResources().getString(R.string.agradecimiento_compartir), Toast.LENGTH_LONG, R.style.exampleToast).show();
                }
            });
            // Assigned before show(), so the accept handler's dismiss goes through a field that is
            // already set.
            bonusDialog = builder.create();
            bonusDialog.show();
        }
    }

    /**
     * Each of the four items hides the other three frames and shows its own. Item ids outside
     * these four are ignored.
     */
    public void setupBottomNavigation() {
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationBar.OnNavigationItemSelectedListener() {
            @Override
            public void onNavigationItemSelected(@NonNull MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.navigation_home) {

                    // A frame that is already visible returns early, so a repeat tap neither
                    // reloads nor resets anything.
                    if (homeSection.getVisibility() != View.GONE) {
                        return;
                    }

                    appsFrame.setVisibility(View.GONE);
                    shareFrame.setVisibility(View.GONE);
                    trendsFrame.setVisibility(View.GONE);
                    homeSection.setVisibility(View.VISIBLE);

                } else if (itemId == R.id.navigation_strategy) {

                    if (trendsFrame.getVisibility() != View.GONE) {
                        return;
                    }

                    homeSection.setVisibility(View.GONE);
                    shareFrame.setVisibility(View.GONE);
                    appsFrame.setVisibility(View.GONE);
                    trendsFrame.setVisibility(View.VISIBLE);
                    // Reloaded each time the trends frame is entered, so any change to Trends.json
                    // is picked up.
                    loadTrends();

                } else if (itemId == R.id.navigation_gambling_slots) {

                    if (appsFrame.getVisibility() != View.GONE) {
                        return;
                    }
                    homeSection.setVisibility(View.GONE);
                    shareFrame.setVisibility(View.GONE);
                    trendsFrame.setVisibility(View.GONE);
                    appsFrame.setVisibility(View.VISIBLE);
                    // Recreates both apps lists from Apps.json on each entry into the apps frame.
                    loadApps();

                } else if (itemId == R.id.navigation_share) {

                    if (shareFrame.getVisibility() != View.GONE) {
                        return;
                    }

                    homeSection.setVisibility(View.GONE);
                    appsFrame.setVisibility(View.GONE);
                    trendsFrame.setVisibility(View.GONE);
                    shareFrame.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * Flips the Estado flag in the DondeGuardo preferences and updates the label and toast to
     * match. The switch widget changes its own checked state on the same click, so the two stay in
     * step only if they started equal, which onCreate arranges.
     */
    public void toggleSaveLocation() {
        SharedPreferences prefs = getSharedPreferences("DondeGuardo", MODE_PRIVATE);
        boolean Ubicacion = prefs.getBoolean("Estado", false);
        SharedPreferences.Editor editor = prefs.edit();
        if (Ubicacion) {
            editor.putBoolean("Estado", false);
            editor.apply();
            saveLocationLabel.setText(getResources().getString(R.string.save_location_label_int));
            Toast.makeText(this, getResources().getString(R.string.guardar_carpeta_separada) + " " + getResources().getString(R.string.save_location_label_int), Toast.LENGTH_SHORT).show();
        } else {
            editor.putBoolean("Estado", true);
            editor.apply();
            Toast.makeText(this, getResources().getString(R.string.guardar_carpeta_separada) + " " + getResources().getString(R.string.save_location_label_sd), Toast.LENGTH_SHORT).show();
            saveLocationLabel.setText(getResources().getString(R.string.save_location_label_sd));
        }
    }

    /**
     * Reads Estado (default false) and, as a side effect, sets the label text. saveLocationLabel
     * must therefore be found before this is called.
     */
    public boolean isSaveLocationEnabled() {
        SharedPreferences prefs = getSharedPreferences("DondeGuardo", MODE_PRIVATE);
        boolean Ubicacion = prefs.getBoolean("Estado", false);
        if (Ubicacion) {
            saveLocationLabel.setText(getResources().getString(R.string.save_location_label_sd));
            return true;
        } else {
            saveLocationLabel.setText(getResources().getString(R.string.save_location_label_int));
            return false;
        }
    }

    /**
     * Shows dialog_feedback, whose contactNow button closes the dialog and starts the mail intent.
     * Outside taps close it too.
     */
    public void showFeedbackDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_feedback);
        dialog.findViewById(R.id.contactNow).setOnClickListener(v -> onFeedbackClicked(dialog, v));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * finish() is followed by System.exit(1), which ends the whole process and not just this
     * activity.
     */
    public void exitApp(Dialog dialog, View view) {
        dialog.dismiss();
        finish();
        System.exit(1);
    }

    /**
     * The mapped pack is handed over in the static StickerApplication.stickerPackApi field, not in
     * the intent. The DetailStickersList extra carries only a single space.
     */
    public void openStickerPackDetails(ResponseDTO sticketPackResponseDTO) {
        StickerApplication.stickerPackApi = MappingDTO.toStickerPackApi(getApplicationContext(), sticketPackResponseDTO);
        Intent stickerPackListIntent = new Intent(getApplicationContext(), StickerPackDetailsActivityApi.class);
        stickerPackListIntent.putExtra("DetailStickersList", " ");
        startActivity(stickerPackListIntent);
    }

    /**
     * Adds a layout listener on the trend list that runs updateGridSpan, then shows the list only
     * when trendItems has entries. The spinner is hidden in either case.
     */
    public void refreshTrendsVisibility() {
        trendRecycler.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            updateGridSpan();
        });

        if (trendItems.isEmpty()) {
            trendRecycler.setVisibility(View.GONE);
        } else {
            trendRecycler.setVisibility(View.VISIBLE);
        }
        trendProgress.setVisibility(View.GONE);
    }

    /**
     * Clears the bonus once 24 whole hours have passed since horayfecha. Saved at T, the flags
     * survive at T plus 23 h 59 min (integer division gives 23) and are cleared at T plus 24 h.
     */
    public void resetBonusIfExpired() {
        SharedPreferences prefs = getSharedPreferences("AnuncioBonificado", MODE_PRIVATE);
        long time = prefs.getLong("horayfecha", 0L);
        // A horayfecha of 0, meaning never set or already reset, gives a very large difference.
        // The reset is then written again on each start with the same values.
        long diffHours = (System.currentTimeMillis() - time) / (60 * 60 * 1000);
        if (diffHours >= 24) { // 24 hours passed
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("horayfecha", 0L);
            editor.putBoolean("bonificado", false);
            editor.putBoolean("vioAnuncio", false);
            editor.apply();
        }
        // Runs after the reset, so an expired bonus has both flags false and the dialog stays
        // hidden.
        showBonusDialogIfEligible();
    }

    /**
     * The bonus prompt: its yes button runs RewardAdClickListener, its no button closes it.
     */
    private void showRewardDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.content_dialog_cancel, null);
        RewardAdClickListener yesListener = new RewardAdClickListener();
        // activity is set right after construction, before the listener can receive a click.
        yesListener.activity = this;
        dialogView.findViewById(R.id.dialog_yesBtn).setOnClickListener(yesListener);
        dialogView.findViewById(R.id.dialog_noBtn).setOnClickListener(v -> rewardDialog.dismiss());
        // rewardDialog is assigned before show(), and both the no button and RewardAdClickListener
        // dismiss the prompt through this field.
        rewardDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        rewardDialog.show();
    }

    /**
     * Reuses the feedback layout, but its contactNow button opens url instead of composing mail.
     * Outside taps close the dialog.
     */
    public void showWebPage(String url) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_feedback);
        dialog.findViewById(R.id.contactNow).setOnClickListener(v -> openUrlAndDismiss(dialog, url, v));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Runs when the interstitial shown by a pack tap closes: opens the pack held back for it and
     * requests the next interstitial.
     */
    @Override
    public void onInterstitialClosed() {
        super.onInterstitialClosed();
        // packAdapter is null until showStickerPacks first runs, hence the check.
        if (packAdapter != null) {
            packAdapter.launchPendingDetails();
        }
        // Requests the next interstitial each time an interstitial closes.
        adManager.loadAd(getApplicationContext());
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main); // tu layout con el RecyclerView principal

        // Must be found before showStickerPacks, which sets this view's adapter and layout
        // manager.
        packRecycler = findViewById(R.id.recyclerView);

        // 1) Setup sticker-pack RecyclerView
        Intent intent = getIntent();
        // Packs arrive as a parcelable list extra under sticker_pack_list. The field keeps them
        // for later rebinds after a bonus is accepted.
        stickerPacks = intent.getParcelableArrayListExtra("sticker_pack_list");
        showStickerPacks(stickerPacks);

        // 2) Trends list
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.hide();
        }
        // trendItems is passed by reference so loadTrends can fill it later. The list starts
        // hidden until refreshTrendsVisibility decides otherwise.
        trendAdapter = new StickerPackListAdapterApi(
                this,
                trendItems,
                addButtonListener,
                containerClickListener,
                this
        );
        trendRecycler = findViewById(R.id.trendRecyclerView);
        trendProgress = findViewById(R.id.progressTrend);
        trendRecycler.setAdapter(trendAdapter);
        trendRecycler.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        trendLayoutManager = new LinearLayoutManager(this);
        trendLayoutManager.setOrientation(RecyclerView.VERTICAL);
        trendRecycler.setLayoutManager(trendLayoutManager);
        trendRecycler.setVisibility(View.GONE);

        appsProgress = findViewById(R.id.progressApps);
        appsSection = findViewById(R.id.segment1);

        trendsLayout = findViewById(R.id.layoutTrends);
        bonusLayout = findViewById(R.id.llAdSection);
        // The bonus row opens the yes/no reward prompt.
        bonusLayout.setOnClickListener(v -> showRewardDialog());
        homeSection = findViewById(R.id.homeSegment);
        appsFrame = findViewById(R.id.appsSegment);
        shareFrame = findViewById(R.id.shareSegment);
        trendsFrame = findViewById(R.id.trendsSegment);
        saveLocationSwitch = findViewById(R.id.switchSaveLocation);
        saveLocationLabel = findViewById(R.id.tvSaveLocationLabel);

        appsSectionLayout = findViewById(R.id.llAppsSection);
        contactSectionLayout = findViewById(R.id.llContactSection);

        saveLocationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSaveLocation();
            }
        });
        // isSaveLocationEnabled sets the label text, which is why saveLocationLabel is found
        // first. The switch starts from the stored Estado value.
        saveLocationSwitch.setChecked(isSaveLocationEnabled());
        // Any value of hide_content other than the exact string false hides the apps and contact
        // sections and shows the trends and bonus rows. With false, the layout's own visibilities
        // stay.
        if (!getResources().getString(R.string.hide_content).equals("false")) {
            appsSectionLayout.setVisibility(View.GONE);
            contactSectionLayout.setVisibility(View.GONE);
            trendsLayout.setVisibility(View.VISIBLE);
            bonusLayout.setVisibility(View.VISIBLE);
        }

        // Bottom Navigation
        bottomNav = findViewById(R.id.bottom_navigation);
        adContainer = findViewById(R.id.ad_container);
        adLayout = findViewById(R.id.bannerShit);
        adBanner = findViewById(R.id.ad_view);

        AdRequest adRequest = new AdRequest.Builder().build();
        adBanner.loadAd(adRequest);
        // The banner containers follow the load result: a failed load hides both, a successful one
        // shows both.
        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdImpression() {
            }

            // Al fallar, ocultar todo el contenedor
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                Log.e("data: ", "Data: " + error.getCode());
                adContainer.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);
            }

            // Al cargar correctamente, mostrar el contenedor
            @Override
            public void onAdLoaded() {
                Log.e("data: ", "Data: CARGO BANNER");
                adContainer.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdClicked() {

            }

        });

        policyCard = findViewById(R.id.llCardPolicy);
        instagramCard = findViewById(R.id.llCardInstagram);

        // Each card opens its link through the showWebPage dialog rather than directly.
        policyCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showWebPage("https://developer.example/p/privacy-policies.html");
            }
        });

        instagramCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showWebPage("https://www.instagram.com/example.profile/");
            }
        });

        feedbackCard = findViewById(R.id.llGloop);
        followCard = findViewById(R.id.llFacebook);

        feedbackCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFeedbackDialog();
            }
        });

        followCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showWebPage("https://www.instagram.com/example.profile/");
            }
        });

        // The bonus state is checked on every creation: expired flags are cleared first, then the
        // pending bonus dialog may appear.
        resetBonusIfExpired();
        checkForUpdate();

        // Interstitial ads
        adManager = StickerApplication.getInterstitialAdManager();
        // First interstitial request; onInterstitialClosed asks for the next one each time an
        // interstitial closes.
        adManager.loadAd(this.getApplicationContext());

        // Attached last, after every frame it toggles has been found.
        setupBottomNavigation();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each menu id is tested in turn, and every path ends in the superclass handler.
        if (item.getItemId() == R.id.action_privacy_policy) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("https://developer.example/p/privacy-policies.html"));
            startActivity(browserIntent);
        }
        if (item.getItemId() == R.id.action_share) {
            // Any failure while building or starting the share chooser is caught and ignored, so
            // the menu tap simply does nothing.
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My application name");

                String shareMessage = "\nLet me recommend you this application\n\n";
                shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.quadazo.entendenciasdos\n\n";

                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, "choose one"));
            } catch (Exception e) {
            }
        }

        if (item.getItemId() == R.id.action_exit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.aceptarsalir);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    R.string.app_exit, this::onExitConfirmed);
            builder.setNegativeButton(
                    "No", StickerPackListActivity::onCancelClicked);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // getButton returns the buttons only after show() has created them, which is why the
            // colours are set after showing.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#128C7E"));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#128C7E"));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Tries the web store page first and falls back to the store app link, the reverse of
     * openPlayStore. The rate dialog stays open behind it.
     */
    private void openRatePage(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes resumeDialog if it is still on screen when the activity returns to the
        // foreground.
        if (resumeDialog != null && resumeDialog.isShowing()) {
            resumeDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Back does not close the activity, since super is not called. A rate dialog appears instead,
     * offering to dismiss it, open the rate page, or exit through exitApp.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(StickerPackListActivity.this);
        dialog.setContentView(R.layout.dialog_rate_us);
        final GifImageView gifImageView = dialog.findViewById(R.id.png_gif);
        gifImageView.setGifImageResource(R.drawable.rate_us);
        dialog.findViewById(R.id.cardNoThanks).setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.findViewById(R.id.cardRateNow).setOnClickListener(this::onRateClicked);
        dialog.findViewById(R.id.cardExit).setOnClickListener(v -> onExitClicked(dialog, v));
        // Outside taps do not close it; one of its three cards or the back key must be used.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
