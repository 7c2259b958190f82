/*
 * Robolectric tests of StickerPackListActivity that run the same ListScreens checks as the SDK 31
 * screen, but with this screen's ids and with apps at tab 2 and settings at tab 3. Beyond those
 * checks, one test pins the interstitial schedule over twenty taps and another shows the apps
 * section appearing once Apps.json exists. As in the other list test, the @After method returns
 * the static MobileAds switch to no fill.
 */
package com.quadazo.entendenciasdos;

import static com.quadazo.entendenciasdos.ListScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** StickerPackListActivity, the list screen below SDK 29 (started directly: SDK 35 is the only one here). */
@RunWith(RobolectricTestRunner.class)
public class StickerPackListActivityTest {

    @After
    public void noFill() {
        MobileAds.setAdsDelivered(false);
    }

    @Test
    public void rowsOpenTheDetailsAfterTheInterstitialOfTheFourthTap() {
        MobileAds.setAdsDelivered(true);
        StickerPackListActivity activity = start(StickerPackListActivity.class).get();
        checkBanner(activity, R.id.ad_container, R.id.bannerShit, View.VISIBLE);
        boolean[] interstitial = tapRows(activity, checkRows(activity, R.id.recyclerView), 4);
        assertArrayEquals(new boolean[]{false, false, false, true}, interstitial);
    }

    @Test
    @Config(qualifiers = "w100dp-h600dp")
    public void narrowScreenStillListsThePacks() {
        checkNarrow(StickerPackListActivity.class, R.id.recyclerView);
    }

    @Test
    public void interstitialsComeAtTaps4_8_13And19() {
        MobileAds.setAdsDelivered(true);
        StickerPackListActivity activity = start(StickerPackListActivity.class).get();
        // Fill is on, so an interstitial is loaded whenever the screen asks to show one.
        boolean[] interstitial = tapRows(activity, laidOut(activity, R.id.recyclerView), 20);
        for (int tap = 1; tap <= 20; tap++) {
            // Shows are expected at taps 4, 8, 13 and 19, so the gaps are 4, 4, 5 and 6; the
            // message names the tap that breaks the pattern.
            assertEquals("tap " + tap, tap == 4 || tap == 8 || tap == 13 || tap == 19, interstitial[tap - 1]);
        }
    }

    @Test
    public void appsTabSplitsAppsJsonAndHidesTheBannerOnNoFill() throws Exception {
        StickerPackListActivity activity = start(StickerPackListActivity.class).get();
        // Default no fill: the banner is expected GONE.
        checkBanner(activity, R.id.ad_container, R.id.bannerShit, View.GONE);
        tab(activity, R.id.bottom_navigation, 2);
        // Without Apps.json the section stays hidden and only the spinner goes.
        assertEquals(View.GONE, activity.findViewById(R.id.progressApps).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.segment1).getVisibility());

        // Five apps are written only after start(), so the screen must read the file again to see
        // them.
        writeApps(5);
        // Leaving for tab 0 and coming back makes the apps tab load again and find the new file.
        tab(activity, R.id.bottom_navigation, 0);
        tab(activity, R.id.bottom_navigation, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.segment1).getVisibility());
        // The five apps must be split between bannerRecyclerView and categoriasRecyclerView.
        checkApps(activity, R.id.bannerRecyclerView, R.id.categoriasRecyclerView, 5, 2 + 1);
    }

    @Test
    public void settingsSwitchLinksAndFeedback() {
        StickerPackListActivity activity = start(StickerPackListActivity.class).get();
        tab(activity, R.id.bottom_navigation, 3);
        checkSwitch(activity, R.id.switchSaveLocation, R.id.tvSaveLocationLabel, R.string.guardar_carpeta_separada);
        assertTrue(openedLink(activity, R.id.llCardPolicy, R.id.contactNow).endsWith("privacy-policies.html"));
        assertTrue(openedLink(activity, R.id.llCardInstagram, R.id.contactNow).contains("instagram.com"));
        assertTrue(openedLink(activity, R.id.llFacebook, R.id.contactNow).contains("instagram.com"));
        // llGloop sends mail rather than opening a link, to the address checked here.
        assertEquals("support@developer.example", emailed(activity, R.id.llGloop, R.id.contactNow));
    }

    @Test
    public void optionsMenu() {
        StickerPackListActivity activity = start(StickerPackListActivity.class).get();
        checkMenu(activity, R.id.action_privacy_policy, R.id.action_share, R.id.action_exit);
    }

    @Test
    public void backShowsTheRateDialog() {
        StickerPackListActivity activity = start(StickerPackListActivity.class).get();
        checkBack(activity, R.id.png_gif, R.id.cardRateNow, R.id.cardNoThanks);
    }

    @Test
    public void bonusPromptLeadsToTheBonus() {
        StickerPackListActivity activity = start(StickerPackListActivity.class).get();
        // The bonus prompt section must already be showing on start, before it is tapped.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAdSection).getVisibility());
        // ibYoutube, error_video and agradecimiento_compartir take the places of the confirm
        // button and the failure and success messages of the other screen's bonus check.
        checkBonus(activity, R.id.llAdSection, R.id.recyclerView, R.id.ibYoutube,
                R.string.error_video, R.string.agradecimiento_compartir);
    }

    @Test
    public void unclaimedBonusIsOfferedUntil24HoursHavePassed() {
        checkUnclaimedBonus(StickerPackListActivity.class, R.id.ibYoutube);
    }

    @Test
    @Config(shadows = ShadowAppUpdateManagerFactory.class, instrumentedPackages = UPDATE_PACKAGE)
    public void updatePromptOpensTheStore() {
        // Same shadow and instrumented package as the other update test; only the message string
        // differs.
        checkUpdate(StickerPackListActivity.class, R.string.mensaje_actualizacion);
    }
}
