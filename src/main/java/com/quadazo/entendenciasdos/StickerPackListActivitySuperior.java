/*
 * Shows the sticker packs passed in the launching intent, under a bottom bar that switches between
 * three tab frames: stickers, apps and settings. onCreate looks up views, wires the listeners,
 * loads a banner ad and reads stored flags from two SharedPreferences files ("DondeGuardo" for the
 * switch, "AnuncioBonificado" for the daily bonus). It then clears the bonus flags once 24 hours
 * have passed, asks Play Core about updates, and starts an interstitial load through a manager
 * held by the application. The apps tab reads Apps.json from internal storage and splits it
 * between a horizontal list and a two-column grid. Dialogs built on demand handle links, feedback
 * mail, the bonus confirmation and grant, back-press and exit.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.entendenciasdos.Adapter.AppsAdapter;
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
 * Overrides onInterstitialClosed from AddStickerPackActivity; the View.OnClickListener it
 * implements has an empty onClick.
 */
public class StickerPackListActivitySuperior extends AddStickerPackActivity implements View.OnClickListener {

    /**
     * Read from the intent's "sticker_pack_list" extra in onCreate, and handed again to a new
     * adapter when the bonus is granted.
     */
    ArrayList<StickerPack> stickerPacks;
    LinearLayout adContainer;
    InterstitialAd interstitialAd;
    ProgressBar progressBar;
    FrameLayout stickersTab;
    FrameLayout appsTab;
    FrameLayout settingsTab;

    Switch stateSwitch;
    LinearLayout bonusLayout1;
    LinearLayout bonusLayout2;
    /**
     * Both dialogs are kept in fields so their own button listeners can dismiss them; each show
     * replaces the reference with the newest dialog.
     */
    AlertDialog confirmDialog;
    AlertDialog bonusDialog;

    RewardedAd rewardedAd;
    Boolean rewardEarned;

    ProgressDialog loadingDialog;


    TextView statusText;
    LinearLayout adBannerContainer;
    LinearLayout mainPromoLayout;
    LinearLayout secondaryPromoLayout;
    LinearLayout appsContainer;
    AppUpdateManager appUpdateManager;
   BottomNavigationBar bottomNavBar;
    CardView privacyCard;
    CardView instagramCard;
    CardView followCard;
    CardView rateCard;
    /**
     * Taken from StickerApplication in onCreate; onInterstitialClosed calls loadAd on it again.
     */
    private InterstitialAdManager adManager;
    private AdView bannerAdView;
    // ui
    private RecyclerView stickerPackRecyclerView;
    /**
     * Replaced by a new instance on each setupStickerPackList call; adjustColumnCount and
     * onInterstitialClosed act on whichever one is current.
     */
    private StickerPackListAdapter stickerPackAdapter;
    //Apps
    private RecyclerView appsRecyclerView;
    private RecyclerView.Adapter appsListAdapter;

    //Apps grid
    private RecyclerView appsGridRecyclerView;
    private RecyclerView.Adapter appsGridAdapter;
    // layout managers
    private LinearLayoutManager stickerPackLayoutManager;
    private LinearLayoutManager listLayoutManager;

    private AlertDialog pendingDialog;

    /**
     * Runs each time the apps tab goes from hidden to shown, so the file is read again and both
     * adapters are rebuilt on every such switch.
     */
    private void setupAppsLists() {
// Lista de elementos
        ArrayList<ArrayList<AppsDomain>> listadoGrupos = loadAppsFromJson(getApplicationContext(),"Apps.json");
        // loadAppsFromJson returns no groups when the file is missing or empty, or when the JSON
        // can't be parsed; both lists then start empty.
        ArrayList<AppsDomain> appsPrimeraParte = listadoGrupos.isEmpty() ? new ArrayList<>() : listadoGrupos.get(0);
        // loadAppsFromJson adds its two halves together, so a non-empty result always has an index
        // 1.
        ArrayList<AppsDomain> appsSegundaParte = listadoGrupos.isEmpty() ? new ArrayList<>() : listadoGrupos.get(1);
        // Ensure the even number of elements for two columns
        if (appsSegundaParte.size() % 2 != 0) {
            // Worked case: with 7 apps the grid half holds 3, this filler makes 4, and the extra
            // filler below makes 5; fillers carry the name elementoRelleno with empty image and
            // link.
            appsSegundaParte.add(new AppsDomain("elementoRelleno", "", ""));
        }
        // Add a blank filler item at the end
        appsSegundaParte.add(new AppsDomain("elementoRelleno", "", ""));
        // Configurar el RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        // The horizontal list gets the first half of the apps, and the two-column grid further
        // down gets the padded second half.
        appsRecyclerView = findViewById(R.id.vistaApps);
        appsRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        appsRecyclerView.setLayoutManager(layoutManager);
        appsListAdapter = new AppsAdapter(appsPrimeraParte);
        appsRecyclerView.setAdapter(appsListAdapter);
// Config grid RecyclerView
        GridLayoutManager layoutGridManager = new GridLayoutManager(getApplicationContext(), 2);
        appsGridRecyclerView = findViewById(R.id.vistaGridApps);
        appsGridRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        appsGridRecyclerView.setLayoutManager(layoutGridManager); // Configure grid layout
        appsGridAdapter = new AppsAdapter(appsSegundaParte);
        appsGridRecyclerView.setAdapter(appsGridAdapter);
        // Reached even when both lists are empty, so the spinner is hidden and the container shown
        // whatever the file held.
        progressBar.setVisibility(View.GONE);
        appsContainer.setVisibility(View.VISIBLE);
    }
    /**
     * Tries the market: scheme first and falls back to the web listing if no activity handles it;
     * the update snackbar's button ends up here.
     */
    private void openPlayStore() {
        final String appPackageName = getPackageName(); // Obtén el package name de la app
        final String playStoreUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;
        final String playStoreMarketUrl = "market://details?id=" + appPackageName;

        try {
            // Intentar abrir en la app de Google Play
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreMarketUrl));
            startActivity(playStoreIntent);
        } catch (android.content.ActivityNotFoundException anfe) {
            // Si Google Play no existe, abrir en el navegador
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
            startActivity(webIntent);
        }
    }
    /**
     * Expects a JSON object with an "apps" array whose items each have app_name, app_img and
     * app_url strings. The halves are added only after the whole loop finishes, so a missing key
     * in any item yields an empty outer list, the same as an unreadable file.
     */
    private ArrayList<ArrayList<AppsDomain>> loadAppsFromJson(Context context, String filename) {
        ArrayList<AppsDomain> appsListadoCompleto = new ArrayList<>();
        ArrayList<ArrayList<AppsDomain>> listadoGrupos = new ArrayList<>();

        String jsonString = readFileText(context,filename);
        if (jsonString != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray jsonArray = jsonObject.getJSONArray("apps");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                    String name = jsonObjectItem.getString("app_name");
                    String image = jsonObjectItem.getString("app_img");
                    String link = jsonObjectItem.getString("app_url");
                    AppsDomain item = new AppsDomain(name, image, link);
                    appsListadoCompleto.add(item);
                }
                // ceil gives the odd item to the first half: 5 apps give mitad 3, so indices 0 to
                // 2 go to the list and 3 to 4 to the grid; 0 apps give two empty halves.
                int mitad = (int) Math.ceil(appsListadoCompleto.size() / 2.0);
                // Crear dos listas
                ArrayList<AppsDomain> primeraParte = new ArrayList<>(appsListadoCompleto.subList(0, mitad));
                ArrayList<AppsDomain> segundaParte = new ArrayList<>(appsListadoCompleto.subList(mitad, appsListadoCompleto.size()));
                // Crear una lista de listas
                listadoGrupos.add(primeraParte);
                listadoGrupos.add(segundaParte);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listadoGrupos;
    }
    /**
     * The update query is asynchronous and only a success listener is attached, so a failed query
     * shows nothing.
     */
    private void checkForUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> onUpdateInfo(info));
    }
    private void onUpdateInfo(AppUpdateInfo info) {
        // The snackbar is offered only when an update is available and the flexible type is
        // allowed; its button opens the store page rather than starting an in-app update.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            showUpdateSnackbar();
        }
    }
    private void showUpdateSnackbar() {
        // LENGTH_INDEFINITE keeps the message on screen until the action is tapped or it is
        // dismissed.
        Snackbar snackbar = Snackbar.make(
                findViewById(android.R.id.content), R.string.update_msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.update_btn, view -> onMarketClicked(view));
        // Customize the Snackbar appearance
        snackbar.setTextColor(Color.parseColor("#ffffff"));
        snackbar.setActionTextColor(Color.parseColor("#02dc1e"));
        snackbar.setBackgroundTint(Color.parseColor("#444444"));
        snackbar.show();
    }

    /**
     * Starts nothing when no installed app handles ACTION_SEND for text/plain; the subject is the
     * suggestion string and the app name joined by a space.
     */
    private void sendFeedbackEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@studio.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.suggestion) + " " + getResources().getString(R.string.app_name));
        // Comprobar si hay un cliente de correo disponible
        if (emailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

    /**
     * Matches the shape of a click lambda; the view argument is not read.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }



    /**
     * Has the DialogInterface.OnClickListener shape so it can serve as the exit dialog's "No"
     * button.
     */
    private static void onCancelClicked(DialogInterface dialog, int id) {
        dialog.cancel();

    }

    private void onMarketClicked(View v) {

        openPlayStore();
    }

    /**
     * Reads a file from the app's internal files directory in one read call, with the buffer sized
     * from available(). Returns null when the file does not exist, reports zero bytes, or the read
     * throws.
     */
    private String readFileText (Context context, String filename) {
        File path = new File(context.getFilesDir(), filename);
        if (path.exists()) {
            try (InputStream is = context.openFileInput(filename)) {
                int size = is.available();
                if (size>0) {
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    return  new String(buffer, StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }



    /**
     * Runs after layout passes. It measures the preview row of the first visible pack and asks the
     * adapter for a column count between 1 and 5 plus the spare width to share between columns. It
     * returns early when that row is not bound or not yet measured.
     */
    private void adjustColumnCount () {
        int resId = R.dimen.sticker_pack_list_item_preview_image_size;
        int maxNumberOfColumns = 5;
        int minimumNumberOfColumns = 1;
        int firstVisibleItemPosition = stickerPackLayoutManager.findFirstVisibleItemPosition();
        // The adapter's holders are cast to StickerPackListItemViewHolder to reach their preview
        // container.
        StickerPackListItemViewHolder viewHolder = (StickerPackListItemViewHolder) stickerPackRecyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        if (viewHolder == null) {
            return;
        }

        int widthOfImageRow = viewHolder.stickerPreviewContainer.getMeasuredWidth();
        if (widthOfImageRow <= 0) {
            return;
        }
        int oneImageWidth = getResources().getDimensionPixelSize(resId);
        // Example: a 900 px row with 200 px images gives 900/200 = 4 columns, under the cap of 5.
        int max = Math.max(widthOfImageRow / oneImageWidth, minimumNumberOfColumns);
        int actualNumberOfColumns = Math.min(maxNumberOfColumns, max);
        // Continuing, (900 - 4·200) / 3 = 33 px between images; with a single column the divisor
        // is 1 instead of 0.
        int optimalSize = (widthOfImageRow - oneImageWidth * actualNumberOfColumns) / Math.max(actualNumberOfColumns - 1, 1);
        stickerPackAdapter.updateGridSize(actualNumberOfColumns, optimalSize);
    }

    /**
     * Built when the field is initialised, before onCreate, and passed to every adapter that
     * setupStickerPackList creates.
     */
    private final StickerPackListAdapter.OnAddButtonClickedListener addButtonListener = new SuperiorListActivityAddClickListener(this);

    public static class frecuenciaAds {
    }

    /**
     * The order of the calls matters: the list's RecyclerView is found before
     * setupStickerPackList, statusText before loadState, and every tab view and the bottom bar
     * before setupBottomNavigation.
     */
    @Override
    @SuppressLint("MissingInflatedId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_list);
        stickerPackRecyclerView = findViewById(R.id.sticker_pack_list);
        // The launching intent has to carry the packs as a parcelable ArrayList under
        // "sticker_pack_list".
        stickerPacks = getIntent().getParcelableArrayListExtra("sticker_pack_list");
        setupStickerPackList(stickerPacks);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        listLayoutManager = new LinearLayoutManager(this);
        this.listLayoutManager.setOrientation(RecyclerView.VERTICAL);
        progressBar = findViewById(R.id.progress_bar);
        appsContainer = findViewById(R.id.appsContainer);
        // Setup various variables
        mainPromoLayout = findViewById(R.id.promo_layout);
        secondaryPromoLayout = findViewById(R.id.promo_layout_2);
        stickersTab = findViewById(R.id.stickersTab);
        appsTab = findViewById(R.id.appsTab);
        settingsTab = findViewById(R.id.settingsTab);
        stateSwitch = findViewById(R.id.state_switch);
        statusText = findViewById(R.id.txtState);
        bonusLayout1 = findViewById(R.id.promotionLayout1);
        bonusLayout2 = findViewById(R.id.promotionLayout2);
        // Both bonus layouts open the same confirmation dialog.
        bonusLayout1.setOnClickListener(v -> showConfirmDialog());
        bonusLayout2.setOnClickListener(v -> showConfirmDialog());
        // The stored flag is flipped from its saved value rather than read from the switch; the
        // two agree because the switch starts from loadState.
        stateSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleState();

            }
        });

        // loadState also writes statusText, which is why statusText is looked up above this line.
        stateSwitch.setChecked(loadState());

        // Any string value other than exactly "false" hides the two bonus layouts and shows the
        // two promo layouts instead.
        if(!getResources().getString(R.string.show_promotion_ads).equals("false")) {
            bonusLayout1.setVisibility(View.GONE);
            bonusLayout2.setVisibility(View.GONE);
            mainPromoLayout.setVisibility(View.VISIBLE);
            secondaryPromoLayout.setVisibility(View.VISIBLE);
        }

        bottomNavBar=findViewById(R.id.bottom_navigation_bar);

        adContainer = findViewById(R.id.bannerContainer);
        adBannerContainer = findViewById(R.id.lytBanner);
        bannerAdView = findViewById(R.id.bannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Listener del banner de admob
                Log.e("data: ", "Data: " + loadAdError.getCode());
                // A failed banner hides both containers; onAdLoaded shows them again if a banner
                // later loads.
                adContainer.setVisibility(View.GONE);
                adBannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdLoaded() {
                // Listener de carga del banner
                Log.e("data: ", "Data: CARGO BANNER");
                adContainer.setVisibility(View.VISIBLE);
                adBannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }
        });

        // Initialize individual elements
        privacyCard = findViewById(R.id.privacyButton);
        privacyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The privacy card goes through the link dialog, while the options menu's privacy
                // item opens the same page directly.
                showLinkDialog("https://studio.example/p/privacy-policies.html");
            }
        });
        instagramCard = findViewById(R.id.instagramButton);
        instagramCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Instagram card and the follow card below open the same profile link.
                showLinkDialog("https://www.instagram.com/sample_profile/");
            }
        });
        rateCard = findViewById(R.id.rateButton);
        followCard = findViewById(R.id.followButton);
        rateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRateDialog();
            }
        });

        followCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLinkDialog("https://www.instagram.com/sample_profile/");
            }
        });

        // Besides clearing stale bonus flags, this may show the bonus dialog, so the views it
        // needs are already set up at this point.
        resetDailyRewardIfNeeded();
        checkForUpdate();
        // The interstitial manager is shared through the application. Loading starts here and runs
        // again in onInterstitialClosed.
        adManager = StickerApplication.getInterstitialAdManager();
        adManager.loadAd(getApplicationContext());
        // Comes last, once bottomNavBar and the three tab frames have been found.
        setupBottomNavigation();
    }

    /**
     * Each call creates a new adapter and layout manager and registers one more global layout
     * listener; it runs from onCreate and again on each bonus grant.
     */
    final void setupStickerPackList(List<StickerPack> stickerPackList) {
        stickerPackAdapter = new StickerPackListAdapter(stickerPackList, addButtonListener);
        stickerPackRecyclerView.setAdapter(stickerPackAdapter);
        stickerPackLayoutManager = new LinearLayoutManager(this);
        stickerPackLayoutManager.setOrientation(RecyclerView.VERTICAL);
        stickerPackRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        stickerPackRecyclerView.setLayoutManager(stickerPackLayoutManager);
        // The column count needs measured views, so it is worked out after layout passes instead
        // of here.
        stickerPackRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> adjustColumnCount());
    }

    /**
     * The dialog appears only when "vioAnuncio" is true and "bonificado" is false; it cannot be
     * cancelled, so its button is the only way out.
     */
    private void showBonusDialogIfNeeded() {
       SharedPreferences prefs = getSharedPreferences("AnuncioBonificado", MODE_PRIVATE);
        boolean videoWatched = prefs.getBoolean("vioAnuncio", false);
        boolean bonusGranted = prefs.getBoolean("bonificado", false);
        // ver prefs y decidir si mostrar el dialog
        if (videoWatched && !bonusGranted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(StickerPackListActivitySuperior.this);
            View customView = getLayoutInflater().inflate(R.layout.bonus_layout, null);
            builder.setView(customView);
            builder.setCancelable(false);
            CardView acceptButtonFromBonusDialog = customView.findViewById(R.id.btnBonusOk);
            acceptButtonFromBonusDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting bonificado keeps this dialog from coming back until
                    // resetDailyRewardIfNeeded clears the flags after 24 hours.
                    SharedPreferences.Editor editor = getSharedPreferences("AnuncioBonificado", MODE_PRIVATE).edit();
                    editor.putBoolean("bonificado", true);
                    editor.apply();
                    // Rebuilds the sticker list with a fresh adapter once the grant is saved.
                    setupStickerPackList(stickerPacks);
                    bonusDialog.dismiss();
                    StyleableToast.makeText(StickerPackListActivitySuperior.this,   getResources().getString(R.string.bonusReceivedMessage), Toast.LENGTH_LONG, R.style.successToast).show();
                }
            });
            bonusDialog = builder.create();
            bonusDialog.show();
        }
    }

    /**
     * Each branch acts only when its tab is hidden, so selecting the tab already on screen does
     * nothing, and the apps lists are loaded only when that tab becomes visible.
     */
    public void setupBottomNavigation() {
        bottomNavBar.setOnNavigationItemSelectedListener(new BottomNavigationBar.OnNavigationItemSelectedListener() {
            @Override
            public void onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.stickersTabMenuItem) {
                    if (stickersTab.getVisibility() == View.GONE) {
                        appsTab.setVisibility(View.GONE);
                        settingsTab.setVisibility(View.GONE);
                        stickersTab.setVisibility(View.VISIBLE);
                    }
                } else if (id == R.id.appsTabMenuItem) {
                    if (appsTab.getVisibility() == View.GONE) {
                        stickersTab.setVisibility(View.GONE);
                        settingsTab.setVisibility(View.GONE);
                        appsTab.setVisibility(View.VISIBLE);
                        setupAppsLists();
                    }
                } else if (id == R.id.settingsTabMenuItem) {
                    if (settingsTab.getVisibility() == View.GONE) {
                        stickersTab.setVisibility(View.GONE);
                        appsTab.setVisibility(View.GONE);
                        settingsTab.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Writes the opposite of the stored "Estado" value with apply(), then updates statusText and
     * shows a toast with the new state.
     */
    public void toggleState() {

        SharedPreferences prefs = getSharedPreferences("DondeGuardo",MODE_PRIVATE);
        boolean state = prefs.getBoolean("Estado",false);
        SharedPreferences.Editor editor = prefs.edit();

        if (!state) {
            editor.putBoolean("Estado", true);
            editor.apply();
            Toast.makeText(StickerPackListActivitySuperior.this, getResources().getString(R.string.state_message) + " " + getResources().getString(R.string.state_message_enabled), Toast.LENGTH_SHORT).show();
            statusText.setText(getResources().getString(R.string.state_message_enabled));

        } else {
            editor.putBoolean("Estado", false);
            editor.apply();
            statusText.setText(getResources().getString(R.string.state_message_disabled));
            Toast.makeText(StickerPackListActivitySuperior.this, getResources().getString(R.string.state_message) + " " + getResources().getString(R.string.state_message_disabled), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Returns the stored "Estado" flag, false by default, and as a side effect sets statusText to
     * match it.
     */
    public boolean loadState() {
        SharedPreferences prefs = getSharedPreferences("DondeGuardo", MODE_PRIVATE);
        boolean state = prefs.getBoolean("Estado",false);

        if (state) {
            statusText.setText(getResources().getString(R.string.state_message_enabled));
            return true;
        } else {
            statusText.setText(getResources().getString(R.string.state_message_disabled));
            return false;
        }
    }
    /**
     * Uses the same layout and button as showLinkDialog. Here the button sends feedback
     * mail instead of opening a link.
     */
    public void showRateDialog() {

        Dialog dialog = new Dialog(StickerPackListActivitySuperior.this);
        dialog.setContentView(R.layout.mailoptradialog);
        dialog.findViewById(R.id.mail_send_button).setOnClickListener(v -> dismissAndSendFeedback(dialog, v));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Dismisses the dialog first, then opens the URL with ACTION_VIEW.
     */
    private void openLinkAndDismiss(Dialog dialog, String urlString, View v) {

        dialog.dismiss();
        Uri uri = Uri.parse(urlString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

    }
    
    private void dismissAndSendFeedback(Dialog dialog, View v) {

        dialog.dismiss();
        sendFeedbackEmail();

    }
    
    /**
     * finish() closes the activity and System.exit(1) then ends the whole process; the back-press
     * dialog's neutral button leads here.
     */
    public void exitApp(Dialog dialog, View v) {

        dialog.dismiss();
        finish();
        System.exit(1);

    }

    /**
     * Elapsed milliseconds are cut to whole hours by integer division, so a save 23 h 59 min ago
     * gives 23 and no reset, while 24 h gives 24 and a reset.
     */
    public void resetDailyRewardIfNeeded() {
        SharedPreferences prefs = getSharedPreferences("AnuncioBonificado",android.content.Context.MODE_PRIVATE);
        // Obtener la hora y fecha guardada del ultimo anuncio visto
        long savedDate = prefs.getLong("horayfecha", 0);
        long now = System.currentTimeMillis();
// Validar si pasaron mas de 24 h
        if ((now - savedDate)/3600000  >= 24) {
            SharedPreferences.Editor editor = prefs.edit();
            // A stored 0, like a missing value, makes the elapsed time huge, so the reset runs
            // again on every call until a new time is saved.
            editor.putLong("horayfecha", 0); // Set time to 0
            editor.putBoolean("bonificado", false); // Set "bonificado" to false
            editor.putBoolean("vioAnuncio", false); // Reset ad watched flag
            editor.apply();
        }
        // Called after any reset, so freshly cleared flags mean no dialog.
        showBonusDialogIfNeeded();
    }

    /**
     * The bonus prompt: its yes button runs SuperiorListActivityRewardAdClickListener, its no button
     * closes it.
     */
    private void showConfirmDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.content_dialog_cancel, null);
        SuperiorListActivityRewardAdClickListener yesListener = new SuperiorListActivityRewardAdClickListener();
        // The listener gets the activity through a field, not a constructor, so it is set before
        // the listener is attached.
        yesListener.activity = this;
        dialogView.findViewById(R.id.dialog_yesBtn).setOnClickListener(yesListener);
        dialogView.findViewById(R.id.dialog_noBtn).setOnClickListener(v -> confirmDialog.dismiss());
        // A new dialog on every call; confirmDialog points at the newest one, which is the one the
        // no button dismisses.
        confirmDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        confirmDialog.show();
    }

    /**
     * Reuses the feedback dialog's layout; here its mail_send_button opens the given URL.
     */
    public void showLinkDialog(String url) {
        Dialog dialog = new Dialog(StickerPackListActivitySuperior.this);
        dialog.setContentView(R.layout.mailoptradialog);
        dialog.findViewById(R.id.mail_send_button).setOnClickListener(v -> openLinkAndDismiss(dialog, url, v));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Tries the web listing first and falls back to the market: scheme, the reverse of
     * openPlayStore.
     */
    private void openStoreListing(View v) {

        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
        }
    }

    private void onRateClicked(View v) {
        openStoreListing(v);
    }

    private void onExitClicked(Dialog dialog, View v) {
        exitApp(dialog, v);
    }

    /**
     * super is never called, so back only shows this dialog: negative closes it, positive opens
     * the store listing, and neutral exits the app.
     */
    @Override
    public void onBackPressed() {

        Dialog menuDialog = new Dialog(StickerPackListActivitySuperior.this);
        menuDialog.setContentView(R.layout.messagedialog);

        GifImageView gifImageView = menuDialog.findViewById(R.id.GifImageView);
        gifImageView.setGifImageResource(R.drawable.anim_arbol);

        menuDialog.findViewById(R.id.btn_negative).setOnClickListener(v -> dismissDialog(menuDialog, v));
        menuDialog.findViewById(R.id.btn_positive).setOnClickListener(v -> onRateClicked(v));
        menuDialog.findViewById(R.id.btn_neutral).setOnClickListener(v -> onExitClicked(menuDialog, v));
        // Touches outside the dialog do not close it.
        menuDialog.setCanceledOnTouchOutside(false);
        menuDialog.show();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
    }

    @Override
    public void onInterstitialClosed(){
        // The parent class runs its own handling first.
        super.onInterstitialClosed();
        // Opens sticker pack details that the adapter held back for the interstitial that just
        // closed, and asks for a fresh interstitial.
        if (stickerPackAdapter != null) {
            stickerPackAdapter.launchPendingDetails();
        }
        // Asking for a new interstitial here keeps one loading for the next time the adapter holds
        // details back.
        adManager.loadAd(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.sticker_pack_list_browse_stickers, menu);


        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_privacypolicy) {
            Intent policy = new Intent(Intent.ACTION_VIEW);
            policy.setData(Uri.parse("https://studio.example/p/privacy-policies.html"));
            startActivity(policy);
        }
        if (item.getItemId() == R.id.menu_share) {

            // Any exception raised while building or launching the share chooser is swallowed
            // silently.
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                String body = "\nLet me recommend you this application\n\n";
                body = body + "https://play.google.com/store/apps/details?id=com.quadazo.entendenciasdos" + "\n\n";
                i.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(i, "choose one"));
            } catch (Exception e) {
            }
        }
        if (item.getItemId() == R.id.menu_exit) {
            // Cannot be cancelled by tapping outside or by back, so one of its two buttons must be
            // chosen.
            AlertDialog exitDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.action_confirmation)
                    .setCancelable(false)
                    .setPositiveButton(R.string.action_ok, this::onExitConfirmed)
                    .setNegativeButton("No", StickerPackListActivitySuperior::onCancelClicked)
                    .create();

            exitDialog.show();
            // getButton returns the buttons only after show() has run, so the colours are set
            // after it.
            exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#128C7E"));
            exitDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#128C7E"));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only finishes the activity, unlike exitApp, which also ends the process.
     */
    private void onExitConfirmed(DialogInterface dialog, int id) {
        dialog.cancel();
        finish();

    }


    /**
     * Empty body that satisfies View.OnClickListener; no view in the shown code registers this
     * activity as its listener.
     */
    @Override
    public void onClick(View view) {
    }
}
