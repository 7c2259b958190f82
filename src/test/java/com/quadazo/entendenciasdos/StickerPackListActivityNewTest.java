/*
 * Runs the shared ListScreens checks against StickerPackListActivityNew, passing the view and
 * string ids of this screen's layout. The checks cover the banner and interstitial, the apps tab,
 * a narrow screen, the settings tab, the options menu, the exit dialog on back, the bonus, and the
 * update prompt. Ad delivery is switched on only where a test needs fill, and it is switched off
 * after every test.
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
import org.robolectric.shadows.ShadowDialog;

/** StickerPackListActivityNew, the list screen of SDK 29-30 (started directly: SDK 35 is the only one here). */
@RunWith(RobolectricTestRunner.class)
public class StickerPackListActivityNewTest {

    @After
    public void noFill() {
        MobileAds.setAdsDelivered(false);
    }

    @Test
    public void rowsOpenTheDetailsAfterTheInterstitialOfTheFourthTap() {
        MobileAds.setAdsDelivered(true);
        StickerPackListActivityNew activity = start(StickerPackListActivityNew.class).get();
        checkBanner(activity, R.id.ad_banner_container, R.id.al7, View.VISIBLE);
        // With ads delivered, four row taps report an interstitial only on the fourth.
        boolean[] interstitial = tapRows(activity, checkRows(activity, R.id.sticker_pack_list), 4);
        assertArrayEquals(new boolean[]{false, false, false, true}, interstitial);
    }

    @Test
    public void appsTabSplitsAppsJsonAndHidesTheBannerOnNoFill() throws Exception {
        // The apps data is written before the activity starts, so it is in place when the screen
        // comes up.
        writeApps(6);
        StickerPackListActivityNew activity = start(StickerPackListActivityNew.class).get();
        // Without ad delivery, the banner container is gone.
        checkBanner(activity, R.id.ad_banner_container, R.id.al7, View.GONE);
        tab(activity, R.id.bottomNavigationBar, 2);
        checkApps(activity, R.id.recyclerviewLatest, R.id.recyclerview, 6, 3 + 2);
        checkUnreadableApps(activity, R.id.bottomNavigationBar, 2, R.id.recyclerviewLatest, R.id.recyclerview);
    }

    @Test
    @Config(qualifiers = "w100dp-h600dp")
    public void narrowScreenStillListsThePacks() {
        checkNarrow(StickerPackListActivityNew.class, R.id.sticker_pack_list);
    }

    @Test
    public void settingsSwitchLinksAndFeedback() {
        StickerPackListActivityNew activity = start(StickerPackListActivityNew.class).get();
        // Switches to tab index 3 before the settings views are used.
        tab(activity, R.id.bottomNavigationBar, 3);
        checkSwitch(activity, R.id.switch1, R.id.stateText, R.string.txt_2);
        // Each link row opens a browser page, and openedLink returns that page's address. The
        // about, follow and action-view buttons all lead to the same one.
        assertTrue(openedLink(activity, R.id.privacyPolicyCardView, R.id.sendFeedbackButton)
                .endsWith("privacy-policies.html"));
        assertEquals("https://www.social.example/creator/",
                openedLink(activity, R.id.aboutPageCardView, R.id.sendFeedbackButton));
        assertEquals("https://www.social.example/creator/",
                openedLink(activity, R.id.followUsCardView, R.id.sendFeedbackButton));
        // The button of the navigation bar's action view opens the same page.
        assertEquals("https://www.social.example/creator/",
                openedLink(activity, R.id.actionButton, R.id.sendFeedbackButton));
        // The support card starts an email to the developer's address instead of opening a page.
        assertEquals("contact@developer.example",
                emailed(activity, R.id.supportOurWorkCardView, R.id.sendFeedbackButton));
    }

    @Test
    public void optionsMenu() {
        StickerPackListActivityNew activity = start(StickerPackListActivityNew.class).get();
        checkMenu(activity, R.id.action_terms, R.id.action_recommend, R.id.action_exit);
    }

    @Test
    public void backShowsTheExitDialog() {
        StickerPackListActivityNew activity = start(StickerPackListActivityNew.class).get();
        checkBack(activity, R.id.dsadsadsa4, R.id.bttnRate1, R.id.dddsadsfd4);
    }

    @Test
    public void bothBonusSectionsLeadToTheBonus() {
        StickerPackListActivityNew activity = start(StickerPackListActivityNew.class).get();
        // The ads-free section only offers a dialog with a yes button. The dialog is dismissed so
        // that the bonus check starts with no dialog showing.
        activity.findViewById(R.id.adsFreeLayout).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yesBtn).isShown());
        ShadowDialog.getLatestDialog().dismiss();
        checkBonus(activity, R.id.adsLayout, R.id.sticker_pack_list, R.id.dialogButton,
                R.string.ad_carga, R.string.podra_compartir);
    }

    @Test
    public void unclaimedBonusIsOfferedUntil24HoursHavePassed() {
        checkUnclaimedBonus(StickerPackListActivityNew.class, R.id.dialogButton);
    }

    @Test
    @Config(shadows = ShadowAppUpdateManagerFactory.class, instrumentedPackages = UPDATE_PACKAGE)
    public void updatePromptOpensTheStore() {
        checkUpdate(StickerPackListActivityNew.class, R.string.take_to_store_message);
    }
}
