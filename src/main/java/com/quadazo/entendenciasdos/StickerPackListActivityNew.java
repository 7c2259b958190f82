/*
 * Runs the app's main screen, a sticker pack list with four tabs (packs, trends, apps and
 * settings) switched by a bottom navigation bar that leaves only the chosen container visible.
 * onCreate binds the views, builds the pack list from the launching intent, attaches the trends
 * adapter to the initially empty datalistApi, loads a banner, clears the daily reward flags when
 * they are due, starts an update check and loads the shared interstitial, and wires the navigation
 * last. The trends and apps tabs reload their JSON each time they are switched to, reading a copy
 * in internal storage before the bundled asset. Two SharedPreferences files hold state:
 * DondeGuardo keeps the share switch, and AnuncioBonificado keeps the reward time and the flags
 * that gate the bonus dialog.
 */
package com.quadazo.entendenciasdos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.google.android.material.button.MaterialButton;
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
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pantalla principal con la lista de paquetes de stickers, las tendencias, las apps y los ajustes.
 */

public class StickerPackListActivityNew extends AddStickerPackActivity implements View.OnClickListener {

    public static class frecuenciaAds {

    }

    /**
     * Adapter for the local sticker pack list. It is replaced whenever setupStickerPacks runs, and
     * onInterstitialClosed asks it to open a pending pack.
     */
    private StickerPackListAdapter adaptadorPaquetes;
    /**
     * Layout manager of the pack list, created in setupStickerPacks. adjustGridSizeStickerPacks
     * reads its first visible position, so it must exist before that layout listener fires.
     */
    private LinearLayoutManager linearLayoutManagerPaquetes;
    private RecyclerView recycleViewPaquetes;
    /**
     * Packs received through the launching intent. They are kept so the bonus dialog's accept
     * button can rebuild the list adapter with the same data.
     */
    ArrayList<StickerPack> stickerPacks;

     private RecyclerView rviewLatest;
     private RecyclerView rviewVertical;

    /**
     * Both apps adapters are created anew by cargarApps on every visit to the apps tab.
     */
    private RecyclerView.Adapter adapterLatest;
    private RecyclerView.Adapter adapterApps;


    AppUpdateManager appUpdateManager;

    LinearLayout adBannerContainer;
    InterstitialAd interstitialAd;
    /**
     * Adapter for the trends list, built over datalistApi. cargarTrends refills that list instead
     * of creating a new adapter.
     */
    private StickerPackListAdapterApi adsAdapterApi;
    private RecyclerView listaParaVisualizarAds;
    private LinearLayoutManager layoutManagerParaAds;

    ProgressBar progreesBar;

    ProgressBar appsProgressBar;
    /**
     * Holds the most recent reward prompt. Its no button dismisses whichever dialog this field
     * holds at click time.
     */
    AlertDialog rewardPromptDialog;
    /**
     * Set before the bonus dialog is shown, so the dialog's own accept button can dismiss it
     * through this field.
     */
    AlertDialog bonusDialog;
    RewardedAd rewardedAd;
    Boolean rewardeado;
    ProgressDialog dialog;
    TextView stateText;

    LinearLayout adLayout;
    LinearLayout mainLayoutA;
    LinearLayout mainLayoutB;
    LinearLayout adsLayout;
    LinearLayout adsFreeLayout;
    LinearLayout appsLayout;


    /**
     * The four tab containers. After any tab press only the chosen one is VISIBLE and the other
     * three are GONE.
     */
    FrameLayout frameLayoutStickerPacks, frameLayoutApps, frameLayoutAbout, frameLayoutAds;
    Switch stateSwitch;

    CardView supportOurWorkCardView;
    CardView aboutPageCardView;
    CardView privacyPolicyCardView, followUsCardView;

    private AlertDialog mVisibleBetaNoticeDialog;

    private AdView adView;

    /**
     * Shared interstitial manager, obtained from StickerApplication in onCreate and asked to load
     * again in onInterstitialClosed.
     */
    private InterstitialAdManager mInterstitialAdManager;

    BottomNavigationBar bottomNavigationBar;


    /**
     *Carga las tendencias de los stickers desde un archivo JSON,
     * actualiza los adaptadores y configura la interfaz de usuario para
     * mostrar estas tendencias.
     */

    @SuppressLint("NotifyDataSetChanged")
    private void cargarTrends() {
        // The list is hidden and the spinner shown first, so only the spinner appears while the
        // file is read and parsed.
        listaParaVisualizarAds.setVisibility(View.GONE);
        progreesBar.setVisibility(View.VISIBLE);
        Gson gson = new Gson();
        // readJsonResource prefers a copy in the app's files directory over the bundled asset and
        // returns null when neither has content. Gson turns a null string into a null list, which
        // takes the else branch.
        String json = readJsonResource(getApplicationContext(),"Trends.json");
        ArrayList<ResponseDTO> responseDTOList = gson.fromJson(json, new TypeToken<ArrayList<ResponseDTO>>() {}.getType());
        if (responseDTOList != null) {
            // Entries replace those of datalistApi, the list adsAdapterApi was built with in
            // onCreate, so no new adapter is attached here and a return to the tab adds no copies.
            datalistApi.clear();
            datalistApi.addAll(responseDTOList);
            // notifyDataSetChanged makes the adapter rebind every row after the clear and refill.
            adsAdapterApi.notifyDataSetChanged();
            // actualizarVisibilidadAds shows the list only when entries were added, and it hides
            // the spinner in either case.
            actualizarVisibilidadAds();
        } else {
            // With no data the list stays hidden from the first step, and only the spinner is
            // removed.
            progreesBar.setVisibility(View.GONE);
        }
    }

    /**
     * Carga y configura la lista de aplicaciones desde un archivo JSON,
     * organizándolas en secciones horizontal y vertical.
     */

    private void cargarApps() {
        // When the file parses, index 0 holds the horizontal list and index 1 the vertical list;
        // otherwise both start empty.
        ArrayList<ArrayList<AppsDomain>> appDomains = parseJsonData(getApplicationContext(), "Apps.json");
        ArrayList<AppsDomain> horizontalApps = appDomains.isEmpty() ? new ArrayList<>() : appDomains.get(0);
        ArrayList<AppsDomain> verticalApps = appDomains.isEmpty() ? new ArrayList<>() : appDomains.get(1);

        // The vertical grid gets filler entries named elementoRelleno with an empty picture and
        // URL. An even count gains one and an odd count gains two, so 4 apps become 5 items and 3
        // apps also become 5.
        if (verticalApps.size() % 2 == 0) {
            verticalApps.add(new AppsDomain("elementoRelleno", "", ""));
        } else {
            verticalApps.add(new AppsDomain("elementoRelleno", "", ""));
             verticalApps.add(new AppsDomain("elementoRelleno", "", ""));
        }

        // Views and adapters are looked up and rebuilt on each call, so returning to the apps tab
        // shows fresh data from the file.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        rviewLatest = findViewById(R.id.recyclerviewLatest);
        rviewLatest.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rviewLatest.setLayoutManager(horizontalLayoutManager);
        adapterLatest = new AppsAdapter(horizontalApps);
        rviewLatest.setAdapter(adapterLatest);

        GridLayoutManager verticalLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        rviewVertical = findViewById(R.id.recyclerview);
        rviewVertical.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rviewVertical.setLayoutManager(verticalLayoutManager);
        adapterApps = new AppsAdapter(verticalApps);
        rviewVertical.setAdapter(adapterApps);

        // The spinner is hidden and the section shown only after both lists have their adapters.
        appsProgressBar.setVisibility(View.GONE);
        appsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Intenta abrir la página de la aplicación en Google Play Store usando primero
     * una URI del mercado y, si eso falla, una URL web.
     */

    private void openPlayStore() {
        // The market URI is tried first. The web URL is used only when no activity handles the
        // market intent, which makes startActivity throw ActivityNotFoundException.
        final String appPackage = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }

    /**
     * Analiza un JSON desde un recurso específico para extraer y dividir los datos
     * de aplicaciones en dos listas: una para aplicaciones destacadas y otra para
     * la cuadrícula vertical.
     */

    private ArrayList<ArrayList<AppsDomain>> parseJsonData(Context context, String fileName) {
        // The result is either an empty outer list or exactly two inner lists. cargarApps depends
        // on this when it reads indexes 0 and 1.
        ArrayList<AppsDomain> appDomainsLatest = new ArrayList<>();
        ArrayList<ArrayList<AppsDomain>> appDomainsCategories = new ArrayList<>();

        String json = readJsonResource(context, fileName);
        if (json != null) {
            try {
                // The JSON must be an object whose apps array holds objects with app_name, app_img
                // and app_url. A missing key or a wrong type throws JSONException before the
                // halves are added, so the caller gets the empty outer list.
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArrayLatest = jsonObject.getJSONArray("apps");
                for (int i = 0; i < jsonArrayLatest.length(); i++) {
                    JSONObject jsonObject1 = jsonArrayLatest.getJSONObject(i);
                    String Name = jsonObject1.getString("app_name");
                    String Picture = jsonObject1.getString("app_img");
                    String Url = jsonObject1.getString("app_url");
                    appDomainsLatest.add(new AppsDomain(Name, Picture, Url));
                }

                // Splitting appDomainsLatest into two halves
                int halfSize = (int) Math.ceil(appDomainsLatest.size() / 2.0);
                // halfSize rounds up, so the first list takes the odd entry. 5 apps give 3 and 2,
                // 1 app gives 1 and 0, and 0 apps give two empty lists.
                ArrayList<AppsDomain> firstHalf = new ArrayList<>(appDomainsLatest.subList(0, halfSize));
                ArrayList<AppsDomain> secondHalf = new ArrayList<>(appDomainsLatest.subList(halfSize, appDomainsLatest.size()));

                appDomainsCategories.add(firstHalf);
                appDomainsCategories.add(secondHalf);

                return appDomainsCategories;
            } catch (JSONException e) {
                // On a parse error the stack trace is printed and control falls through to return
                // the still-empty outer list.
                e.printStackTrace();
            }
        }
        return appDomainsCategories;
    }

    /**
     * Verifica si hay actualizaciones disponibles para la aplicación utilizando
     * AppUpdateManager. Si se encuentra una actualización, maneja la información
     * correspondiente.
     */

    private void checkAppUpdate() {
        // The check is asynchronous. Only a successful result reaches handleAppUpdateInfo, and a
        // failed task produces no callback here.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::handleAppUpdateInfo);
    }

    /**
     * Cierra el diálogo especificado y abre la URL proporcionada en un navegador web.
     */

    private void dismissAndOpenUrl(Dialog dialog, String url, View view) {
        // The dialog closes before the browser intent starts. If no app can handle the URL,
        // startActivity throws ActivityNotFoundException.
        dialog.dismiss();
        Uri webpage = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, webpage));
    }

    /**
     * Cierra el diálogo especificado y llama al método sendFeedbackEmail para
     * enviar un correo electrónico con comentarios.
     */

    private void dismissAndSendFeedback(Dialog dialog, View view) {
        dialog.dismiss();
        sendFeedbackEmail();
    }

    /**
     * Si hay una actualización disponible y se permite la actualización flexible,
     * muestra el aviso para ir a la tienda.
     */

    private void handleAppUpdateInfo(AppUpdateInfo result) {

            // Both conditions must hold: an update is available and the flexible type is allowed.
            // The response is only a snackbar pointing to the store, and no in-app update flow is
            // started.
            if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                showForceUpdateDialog();
        }
    }

    /**
     * Abre los detalles del paquete de stickers seleccionado.
     */

    private void onContainerLayoutClicked(ResponseDTO responseDtoItem) {
        // Reached through onContainerLayousClicked, which the trends adapter receives, so tapping
        // a trend row opens its details.
        openStickerPackDetails(responseDtoItem);
    }

    /**
     * Si la persona usuaria se queda, solo cierra el diálogo y no realiza ninguna
     * otra acción.
     */

    private static void  dismissDialog(Dialog exitDialog, View v) {
        exitDialog.dismiss();
    }

    /**
     * Muestra un diálogo que, al confirmar, abre el envío de comentarios por correo.
     */

    public void showAboutDialog() {
        // Uses the same feedback_dialog layout as showAboutDialog(String). Only the button action
        // differs: here it composes a feedback email.
        final Dialog feedbackDialog = new Dialog(this);
        feedbackDialog.setContentView(R.layout.feedback_dialog);

        feedbackDialog.findViewById(R.id.sendFeedbackButton).setOnClickListener(v -> dismissAndSendFeedback(feedbackDialog, v));

        // Touching outside closes the dialog without sending anything.
        feedbackDialog.setCanceledOnTouchOutside(true);
        feedbackDialog.show();
    }

    /**
     * Cierra el diálogo, finaliza la actividad y termina el proceso.
     */

    public void exitApp(Dialog rateDialog, View v) {
        // finish() is followed by System.exit(1), which ends the whole process with status 1
        // rather than only this activity.
        rateDialog.dismiss();
        finish();
        System.exit(1);
    }

    /**
     * Convierte el paquete recibido y abre su pantalla de detalles.
     */

    public void openStickerPackDetails(ResponseDTO stickerPackResponseDTO) {
        // The converted pack is passed in the static StickerApplication.stickerPackApi field, not
        // in the intent. Each call overwrites it, so the field holds only the most recent pack.
        StickerApplication.stickerPackApi = MappingDTO.toStickerPackApi(getApplicationContext(), stickerPackResponseDTO);
        Intent intent = new Intent(getApplicationContext(), StickerPackDetailsActivityApi.class);
        // The only extra is the key DetailStickersList with a single-space value.
        intent.putExtra("DetailStickersList", " ");
        startActivity(intent);
    }


    /**
     * Abre la ficha de la aplicación en Google Play con la URL web y, si no se puede,
     * con la URI del mercado.
     */

    private void openStoreLink(View v) {
        // The order is the reverse of openPlayStore: the web URL comes first, and the market URI
        // is used only if no activity handles the web intent.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        }
    }

    /**
     * Muestra el diálogo de salida con opciones para quedarse, calificar o salir.
     */

    @Override
    public void onBackPressed() {

        // super.onBackPressed() is not called, so Back never leaves the screen by itself. The
        // screen can only be left through the dialog's exit text, which calls exitApp.
        final Dialog rateDialog = new Dialog(this);
        rateDialog.setContentView(R.layout.exit_layout);

        GifImageView sadGifView = rateDialog.findViewById(R.id.dsadsadsa4);
        sadGifView.setGifImageResource(R.drawable.triste);

        // The stay button only dismisses the dialog. The rate button opens the store and leaves
        // the dialog open.
        rateDialog.findViewById(R.id.dddsadsfd4).setOnClickListener(v -> dismissDialog(rateDialog, v));

        rateDialog.findViewById(R.id.bttnRate1).setOnClickListener(this::openStoreLink);

        rateDialog.findViewById(R.id.exitText).setOnClickListener(v -> exitApp(rateDialog, v));

        // Touching outside does not close the dialog, but the Back key still can because the
        // dialog keeps its default cancelable setting.
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.show();
    }

    /**
     * Implements View.OnClickListener with an empty body, so clicks routed to the activity itself
     * have no effect.
     */
    @Override
    public void onClick(View v) {
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle creacion) {

        super.onCreate(creacion);

         setContentView(R.layout.sticker_pack_list);

        recycleViewPaquetes= findViewById(R.id.sticker_pack_list);
        // The packs come from the launching intent under sticker_pack_list. setupStickerPacks also
        // creates the layout manager that adjustGridSizeStickerPacks needs.
        this.stickerPacks = getIntent().getParcelableArrayListExtra("sticker_pack_list");
        setupStickerPacks(stickerPacks);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // datalistApi and both listeners are field initializers, so they exist before onCreate
        // runs. The list is empty at this point and cargarTrends fills it later.
        adsAdapterApi = new StickerPackListAdapterApi(this, datalistApi, onAddButtonClickedListener, onContainerLayousClicked, this);

        listaParaVisualizarAds = findViewById(R.id.recyclerviewLatest1);
        progreesBar = findViewById(R.id.progress1);

        listaParaVisualizarAds.setAdapter(adsAdapterApi);
        listaParaVisualizarAds.setOverScrollMode(View.OVER_SCROLL_NEVER);
        layoutManagerParaAds = new LinearLayoutManager(this);
        layoutManagerParaAds.setOrientation(LinearLayoutManager.VERTICAL);
        listaParaVisualizarAds.setLayoutManager(layoutManagerParaAds);
        // The trends list starts hidden, and actualizarVisibilidadAds shows it once data exists.
        listaParaVisualizarAds.setVisibility(View.GONE);
        appsProgressBar = findViewById(R.id.progressApps);
        appsLayout = findViewById(R.id.appsLayout);

        mainLayoutA=findViewById(R.id.mainLayoutA);
        mainLayoutB=findViewById(R.id.mainLayoutB);
        frameLayoutStickerPacks = findViewById(R.id.stickerPackView);
        frameLayoutApps = findViewById(R.id.appsView);
        frameLayoutAbout = findViewById(R.id.Settings);
        frameLayoutAds = findViewById(R.id.listaPruebaView);
        stateSwitch = findViewById(R.id.switch1);
        stateText = findViewById(R.id.stateText);
        adsLayout = findViewById(R.id.adsLayout);
        adsFreeLayout = findViewById(R.id.adsFreeLayout);
        // The ads row and the ads-free row both open the same reward prompt.
        adsLayout.setOnClickListener(v -> showRewardPromptDialog());
        adsFreeLayout.setOnClickListener(v -> showRewardPromptDialog());

        // The Switch toggles its own checked state on click. toggleCompartirState flips the stored
        // preference, rewrites the label and shows a toast.
        stateSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleCompartirState();
            }
        });
        // stateText must already be bound above, because verificarEstadoCompartir writes the label as
        // well as returning the stored state.
        stateSwitch.setChecked(verificarEstadoCompartir());

        // When the string resource error holds anything other than false, both ad rows are hidden
        // and mainLayoutA and mainLayoutB are shown. With the value false, the visibility from the
        // layout file is kept.
        if (!getResources().getString(R.string.error).equals("false")){
            adsLayout.setVisibility(View.GONE);
            adsFreeLayout.setVisibility(View.GONE);
            mainLayoutA.setVisibility(View.VISIBLE);
            mainLayoutB.setVisibility(View.VISIBLE);
        }

        bottomNavigationBar= findViewById(R.id.bottomNavigationBar);
        adBannerContainer=findViewById(R.id.ad_banner_container);
        adLayout=findViewById(R.id.al7);
        adView = findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The listener is attached after loadAd. The banner containers change visibility only in
        // onAdLoaded and onAdFailedToLoad.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                 // The failure code is logged and both banner containers are hidden.
                 Log.e("data: ","Data: "+adError.getCode());
                adBannerContainer.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLoaded() {
                Log.e("data: ","Data: CARGO BANNER");
                adBannerContainer.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        // The privacy, about and follow cards all open showAboutDialog(String) with a web address.
        // The support card opens the feedback-email variant instead.
        privacyPolicyCardView=findViewById(R.id.privacyPolicyCardView);
        privacyPolicyCardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String privacyPolicyUrl = "https://blog.example/p/privacy-policies.html";
                showAboutDialog(privacyPolicyUrl);            }
        });

        aboutPageCardView = findViewById(R.id.aboutPageCardView);
        aboutPageCardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String instagramPageUrl = "https://www.social.example/creator/";
                showAboutDialog(instagramPageUrl);
            }
        });


        supportOurWorkCardView = findViewById(R.id.supportOurWorkCardView);
        followUsCardView = findViewById(R.id.followUsCardView);
        supportOurWorkCardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAboutDialog();            }
        });
        followUsCardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String instagramPageUrl = "https://www.social.example/creator/";
                showAboutDialog(instagramPageUrl);            }
        });

        // Runs on every creation. It clears the reward flags once 24 hours have passed since the
        // saved time, then may show the bonus dialog.
        resetearHoraDeAnuncioVisto();

        //Dialogo de Actualización
        checkAppUpdate();

        // The interstitial manager is shared through StickerApplication, and onInterstitialClosed()
        // asks it to load again.
        mInterstitialAdManager = StickerApplication.getInterstitialAdManager();
        mInterstitialAdManager.loadAd(getApplicationContext());

        // Called last because its listener uses the four frame layouts and the trends and apps
        // views bound above.
        setupBottomNavigation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }




    //Compartir Estado
    /**
     * Alterna el estado de una opción llamada "Compartir" y "No Compartir".
     * Por defecto, el estado está en "false".
     */
    public void toggleCompartirState() {
        // The state lives in the private preferences file DondeGuardo under the key Estado, which
        // verificarEstadoCompartir reads too.
        SharedPreferences sharedPreferences = getSharedPreferences("DondeGuardo", MODE_PRIVATE);

        // A missing key reads as false, so the first toggle stores true.
        boolean toggleStateCatch = sharedPreferences.getBoolean("Estado", false);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (toggleStateCatch) {
            editor.putBoolean("Estado", false);
            // apply() writes to disk in the background but updates the in-memory value at once, so
            // a read right after sees the new state.
            editor.apply();
            // Label txt_1 marks the false state and txt_3 the true state, the same pairing that
            // verificarEstadoCompartir uses. The toast puts txt_2 in front of the label.
            stateText.setText(getResources().getString(R.string.txt_1));
            Toast.makeText(this, ""+getResources().getString(R.string.txt_2)+" "+getResources().getString(R.string.txt_1), Toast.LENGTH_SHORT).show();
        } else {
            editor.putBoolean("Estado", true);
            editor.apply();
            Toast.makeText(this,""+getResources().getString(R.string.txt_2)+" "+getResources().getString(R.string.txt_3), Toast.LENGTH_SHORT).show();
            stateText.setText(getResources().getString(R.string.txt_3));
        }
    }

    /**
     * Verifica el estado actual de la opción "Compartir", muestra el texto
     * correspondiente y lo devuelve.
     *
     * @return Un valor booleano que indica el estado de la opción de compartir.
     */
    public boolean verificarEstadoCompartir() {
        // Reads the state without writing it. stateText must already be bound, because the label
        // is set in both branches.
        SharedPreferences sharedPreferences = getSharedPreferences("DondeGuardo", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("Estado", false)) {
            stateText.setText(getResources().getString(R.string.txt_3));
            return true;
        } else {
            stateText.setText(getResources().getString(R.string.txt_1));
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }





    final void setupStickerPacks(List<StickerPack> list) {
        // Each call builds a new adapter and layout manager over the given list. It also registers
        // a global layout listener that recomputes the preview grid after layout, because row
        // widths are known only after measuring.
        adaptadorPaquetes = new StickerPackListAdapter(list, mStickerPackListAdapterListener);
        recycleViewPaquetes.setAdapter(adaptadorPaquetes);
        linearLayoutManagerPaquetes = new LinearLayoutManager(this);
        linearLayoutManagerPaquetes.setOrientation(LinearLayoutManager.VERTICAL);
        recycleViewPaquetes.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recycleViewPaquetes.setLayoutManager(linearLayoutManagerPaquetes);
        recycleViewPaquetes.getViewTreeObserver().addOnGlobalLayoutListener(this::adjustGridSizeStickerPacks);

    }


    /**
     * Method reference to onContainerLayoutClicked, created at construction and handed to the
     * trends adapter in onCreate.
     */
    private final StickerPackListAdapterApi.OnContainerLayoutClickedListener onContainerLayousClicked = this::onContainerLayoutClicked;


    /**
     * Ajusta el diseño de la cuadrícula de las pegatinas según el número de columnas que caben
     * en el ancho de la pantalla y el tamaño deseado de las pegatinas. Además, actualiza el adaptador de la cuadrícula
     * con estos nuevos parámetros.
     */

    private void adjustGridSizeStickerPacks() {
        // The preview image size in pixels acts as the minimum cell width.
        int previewImageSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        // Only the first visible row is measured, and its width is applied to every row. When
        // there are no rows or the row is not yet measured, the method does nothing.
        int firstVisibleItemPosition = linearLayoutManagerPaquetes.findFirstVisibleItemPosition();
        StickerPackListItemViewHolder holder = (StickerPackListItemViewHolder) recycleViewPaquetes.findViewHolderForAdapterPosition(firstVisibleItemPosition);

        if (holder != null) {
            int width = holder.stickerPreviewContainer.getMeasuredWidth();

            if (width > 0) {
                // Columns are how many previews fit, at least 1 and at most 5, and the spare width
                // is spread over the gaps between columns. Width 1000 with preview 180 gives 5
                // columns and (1000 - 900) / 4 = 25 per gap. Width 400 gives 2 columns and (400 -
                // 360) / 1 = 40.
                int numColumns = Math.max(width / previewImageSize, 1);
                numColumns = Math.min(5, numColumns);
                // For a single column there are no gaps, and the divisor is kept at 1 to avoid
                // dividing by zero.
                int boxWidth = (width - numColumns * previewImageSize) / Math.max(numColumns - 1, 1);
                adaptadorPaquetes.updateGridSize(numColumns, boxWidth);
            }
        }
    }

    /**
     * Builds a plain-text ACTION_SEND with one recipient and a subject joined from two string
     * resources. It starts only when resolveActivity finds a handler; otherwise nothing happens
     * and no message is shown.
     */
    private void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@developer.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.r_11)+" "+getResources().getString(R.string.r_19));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }


    /**
     * Shows the dialog only when the reward ad was seen (vioAnuncio) but the bonus was not yet
     * granted (bonificado), both read from the AnuncioBonificado preferences. Any other
     * combination leaves the screen unchanged.
     */
    private void showBonusDialog() {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("AnuncioBonificado", Context.MODE_PRIVATE);
        boolean vioAnuncio = sharedPreferences.getBoolean("vioAnuncio", false);
        boolean bonificado = sharedPreferences.getBoolean("bonificado", false);
        if (vioAnuncio ==true && bonificado==false){
            AlertDialog.Builder builder = new AlertDialog.Builder(StickerPackListActivityNew.this);
            LayoutInflater inflater = getLayoutInflater();

            View dialogView = inflater.inflate(R.layout.podra_utilizar_compartir, null);
            builder.setView(dialogView);
            // The dialog is not cancelable, so the accept button is the only way to close it.
            builder.setCancelable(false);

            CardView aceptar = dialogView.findViewById(R.id.dialogButton);
            aceptar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    final SharedPreferences sharedPreferences = getSharedPreferences("AnuncioBonificado", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Once bonificado is true, the dialog stays hidden on later launches until
                    // resetearHoraDeAnuncioVisto clears the flags after 24 hours.
                    editor.putBoolean("bonificado", true);
                    editor.apply();
                    // The pack list adapter is rebuilt from the stored packs after the flag is
                    // saved.
                    setupStickerPacks(stickerPacks);
                    bonusDialog.dismiss();

                    StyleableToast.makeText( StickerPackListActivityNew.this,getResources().getString(R.string.podra_compartir) ,Toast.LENGTH_LONG, R.style.mytoast2).show();

                }
            });
            // bonusDialog is assigned before any click can happen, and the accept handler depends
            // on that.
            bonusDialog = builder.create();
            bonusDialog.show();
        }
    }

    /**
     * Each tab shows one container and hides the other three. Selecting the tab that is already
     * visible does nothing, while the trends and apps tabs reload their data each time they are
     * switched to.
     */
    public void setupBottomNavigation() {
        bottomNavigationBar.setOnNavigationItemSelectedListener(new BottomNavigationBar.OnNavigationItemSelectedListener() {
            @Override
            public void onNavigationItemSelected(@NonNull MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.stickersBtn) {
                    // The stickers tab tests for not GONE, so an INVISIBLE container also counts
                    // as shown. The other tabs test for GONE.
                    if (frameLayoutStickerPacks.getVisibility() != View.GONE) {
                        return;
                    }
                    frameLayoutApps.setVisibility(View.GONE);
                    frameLayoutAbout.setVisibility(View.GONE);
                    frameLayoutAds.setVisibility(View.GONE);
                    frameLayoutStickerPacks.setVisibility(View.VISIBLE);
                } else if (itemId == R.id.trendsBtn) {
                    if (frameLayoutAds.getVisibility() == View.GONE) {
                        frameLayoutStickerPacks.setVisibility(View.GONE);
                        frameLayoutAbout.setVisibility(View.GONE);
                        frameLayoutApps.setVisibility(View.GONE);
                        frameLayoutAds.setVisibility(View.VISIBLE);
                        cargarTrends();
                    }
                } else if (itemId == R.id.appsBtn) {
                    if (frameLayoutApps.getVisibility() == View.GONE) {
                        frameLayoutStickerPacks.setVisibility(View.GONE);
                        frameLayoutAbout.setVisibility(View.GONE);
                        frameLayoutAds.setVisibility(View.GONE);
                        frameLayoutApps.setVisibility(View.VISIBLE);
                        cargarApps();
                    }
                } else if (itemId == R.id.aboutBtn) {
                    if (frameLayoutAbout.getVisibility() == View.GONE) {
                        frameLayoutStickerPacks.setVisibility(View.GONE);
                        frameLayoutApps.setVisibility(View.GONE);
                        frameLayoutAds.setVisibility(View.GONE);
                        frameLayoutAbout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The bar's action view holds a separate button that opens the link dialog, independent of
        // tab selection.
        MaterialButton button = this.bottomNavigationBar.getActionView().findViewById(R.id.actionButton);
        button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.social.example/creator/";
                showAboutDialog(url);
            }
        });

    }

    /**
     *Muestra una lista de tendencias en función de su disponibilidad,
     * y ajusta la visibilidad de la lista y la barra de progreso correspondientes.
     */

    public void actualizarVisibilidadAds() {
        listaParaVisualizarAds.getViewTreeObserver().addOnGlobalLayoutListener(this::adjustGridSizeStickerPacks);

        // Visibility follows datalistApi: an empty list keeps the view hidden, otherwise it is
        // shown. The spinner is hidden either way.
        if (datalistApi.isEmpty()) {
            listaParaVisualizarAds.setVisibility(View.GONE);
        } else {
            listaParaVisualizarAds.setVisibility(View.VISIBLE);
        }

        progreesBar.setVisibility(View.GONE);
    }

    /**
     * Comprueba si se ha pasado más de 24 horas desde la última vez que
     * se guardó la hora de un evento y, si es así, resetea los valores guardados en SharedPreferences;
     * después muestra un diálogo de bonificación si corresponde.
     */

    public void resetearHoraDeAnuncioVisto() {
        SharedPreferences sharedPreferences = getSharedPreferences("AnuncioBonificado", MODE_PRIVATE);
        // A missing time reads as 0, which makes the elapsed hours enormous and always triggers
        // the reset.
        long savedTime = sharedPreferences.getLong("horayfecha", 0);
        long currentTime = System.currentTimeMillis();

        long diff = currentTime - savedTime;
        // Integer division truncates to whole hours. 23 h 59 min gives 23 and no reset; 30 h gives
        // 30 and a reset.
        long hourslapsed = diff / (1000 * 60 * 60);

        if (hourslapsed >= 24) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The time goes back to 0 and both flags to false. After a reset, showBonusDialog
            // finds vioAnuncio false and shows nothing.
            editor.putLong("horayfecha", 0);
            editor.putBoolean("bonificado", false);
            editor.putBoolean("vioAnuncio", false);
            editor.apply();
        }
        // Runs whether or not a reset happened.
        showBonusDialog();
    }

    /**
     * Muestra el aviso del bono: el botón sí ejecuta NewListActivityRewardAdClickListener y el no lo cierra.
     */
    private void showRewardPromptDialog() {
        // A fresh dialog is built on each call. The field is assigned before show, and the
        // no-button lambda reads the field only when clicked.
        View dialogView = getLayoutInflater().inflate(R.layout.content_dialog_cancel, null);
        NewListActivityRewardAdClickListener yesListener = new NewListActivityRewardAdClickListener();
        // The yes listener receives the activity through a field assignment, not through a
        // constructor argument.
        yesListener.activity = this;
        dialogView.findViewById(R.id.dialog_yesBtn).setOnClickListener(yesListener);
        dialogView.findViewById(R.id.dialog_noBtn).setOnClickListener(v -> rewardPromptDialog.dismiss());
        rewardPromptDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        rewardPromptDialog.show();
    }

    /**
     * Muestra un diálogo que, al confirmar, abre la URL indicada.
     */

    public void showAboutDialog(final String url) {
        // Uses the same layout and button as the feedback variant, but here the button opens the
        // given URL.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.feedback_dialog);

        dialog.findViewById(R.id.sendFeedbackButton).setOnClickListener(v -> dismissAndOpenUrl(dialog,url, v));

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Se ejecuta al cerrarse el intersticial de un toque en un paquete: abre el paquete pendiente y
     * pide el siguiente intersticial.
     */
    @Override
    public void onInterstitialClosed() {
        // The superclass runs first, then the pending pack is opened. A null adapter skips the
        // launch.
        super.onInterstitialClosed();
        if (adaptadorPaquetes != null) {
            adaptadorPaquetes.launchPendingDetails();
        }
        // A fresh interstitial is requested each time one closes, on top of the load in onCreate.
        mInterstitialAdManager.loadAd(getApplicationContext());
    }

    /**
     * Muestra un aviso permanente que lleva a la tienda para actualizar la aplicación.
     */

    private void showForceUpdateDialog() {
        // LENGTH_INDEFINITE keeps the snackbar on screen until its action is tapped or it is
        // dismissed another way. It is anchored to the window's content view.
        Snackbar snackbar =
                Snackbar.make(
                        findViewById(android.R.id.content),
                        R.string.take_to_store_message,
                        Snackbar.LENGTH_INDEFINITE);
        // The action calls onOpenStoreClicked, which follows openPlayStore's market-first order.
        snackbar.setAction(R.string.take_to_store_action, this::onOpenStoreClicked);
        snackbar.setTextColor(Color.parseColor("#ffffff"));
        snackbar.setActionTextColor(Color.parseColor("#02dc1e"));
        snackbar.setBackgroundTint(Color.parseColor("#444444"));
        snackbar.show();
    }


    /**
     * Abre la tienda desde el aviso de actualización llamando a openPlayStore().
     */

    private void onOpenStoreClicked(View v) {
        openPlayStore();
    }


    /**
     * Looks first in the app's internal files directory, then in the bundled assets. It returns
     * the first non-empty content decoded as UTF-8, or null when both are missing, empty or
     * unreadable.
     */
    private String readJsonResource(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // The existence check keeps openFileInput from throwing FileNotFoundException when no
        // local copy was ever written.
        if (file.exists()) {
            try (FileInputStream fis = context.openFileInput(fileName)) {
                // The buffer size comes from available(), and a single read fills it. A reported
                // size of 0 falls through to the assets.
                int size = fis.available();
                if (size > 0) {
                    byte[] buffer = new byte[size];
                    fis.read(buffer);
                    return new String(buffer, StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                // An IOException is printed, and the asset copy is tried next.
                e.printStackTrace();
            }
        }

        // Si no hay un archivo local con contenido, lee desde assets
        AssetManager assetManager = context.getAssets();
        // AssetManager.open throws IOException when the file is absent from the assets; that is
        // caught here and leads to the null return.
        try (InputStream inputStream = assetManager.open(fileName)) {
            int size = inputStream.available();
            if (size > 0) {
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                return new String(buffer, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Negative button of the exit dialog: it only cancels the dialog.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Created during construction, so onCreate can hand it to the trends adapter.
     */
    private final StickerPackListAdapterApi.OnAddButtonClickedListener onAddButtonClickedListener = new ApiAddClickListener();
    /**
     * List passed to the trends adapter in onCreate. cargarTrends clears and refills it, and
     * actualizarVisibilidadAds checks whether it is empty.
     */
    private final ArrayList<ResponseDTO> datalistApi = new ArrayList<>();

    /**
     * Positive button of the exit dialog: it cancels the dialog and finishes the activity, without
     * ending the process as exitApp does.
     */
    private void cancelAndFinish(DialogInterface dialog, int which) {
        dialog.cancel();
        finish();
    }

    /**
     * Listener for the local pack list's add button, built at construction with this activity
     * passed in.
     */
    private final StickerPackListAdapter.OnAddButtonClickedListener mStickerPackListAdapterListener = new NewListActivityAddClickListener(this);

    /**
     * Maneja las opciones del menú: términos, recomendar la aplicación y salir.
     */

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        //Pestañas del menù
        if (item.getItemId() == R.id.action_terms) {
            // The checks are separate ifs rather than else-if, and super.onOptionsItemSelected
            // runs after them for every item.
            Intent i = new Intent(Intent.ACTION_VIEW); i.setData(Uri.parse("https://blog.example/p/privacy-policies.html")); startActivity(i);        }
        if (item.getItemId() == R.id.action_recommend) {
            // Any exception while building or starting the share chooser is caught and ignored, so
            // in that case the menu item does nothing.
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                String sAux = "\nLet me recommend you this application\n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=com.example.stickers\n\n";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "choose one"));
            } catch(Exception e) { }
        }
        if (item.getItemId() == R.id.action_exit)
        {
            // The dialog is not cancelable, so one of its two buttons must be chosen.
            final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setMessage(R.string.r_26);
            alertbox.setCancelable(false);
            alertbox.setPositiveButton(R.string.r_27, (arg0, arg1) -> cancelAndFinish(arg0, arg1));
            alertbox.setNegativeButton("No", (arg0, arg1) -> cancelDialog(arg0, arg1));
            AlertDialog alertDialog = alertbox.create();
            alertDialog.show();

                // Button colors are set after show() because AlertDialog creates its buttons only
                // when shown; before that, getButton returns null.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#128C7E"));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#128C7E"));

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A beta notice dialog still showing when the screen resumes is dismissed; a null field
        // skips this.
        if (mVisibleBetaNoticeDialog != null) {
            if (mVisibleBetaNoticeDialog.isShowing()) {
                mVisibleBetaNoticeDialog.dismiss();
            }
        }
    }
}
