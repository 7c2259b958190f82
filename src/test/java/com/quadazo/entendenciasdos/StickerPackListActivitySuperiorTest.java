/*
 * Robolectric tests of StickerPackListActivitySuperior that run ListScreens' shared checks with
 * this screen's own view ids, tab indices and strings. A test picks fill or no fill through the
 * static MobileAds switch, and the @After method puts it back to no fill so one test cannot leak
 * ads into the next. Each test starts a fresh activity with start(). Ad loads report their result
 * as posted main-looper work, not during the call that starts them, so results can be checked only
 * after that work has run.
 */
package com.quadazo.entendenciasdos;

import static com.quadazo.entendenciasdos.ListScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** StickerPackListActivitySuperior, the list screen from SDK 31 on. */
@RunWith(RobolectricTestRunner.class)
public class StickerPackListActivitySuperiorTest {

    @After
    public void noFill() {
        // Runs after every test, failed ones too, so the static switch is always back at no fill.
        MobileAds.setAdsDelivered(false);
    }

    @Test
    public void rowsOpenTheDetailsAfterTheInterstitialOfTheFourthTap() {
        // Turned on before start() so the banner load and the first interstitial load already
        // succeed, and the banner is expected VISIBLE.
        MobileAds.setAdsDelivered(true);
        StickerPackListActivitySuperior activity = start(StickerPackListActivitySuperior.class).get();
        checkBanner(activity, R.id.bannerContainer, R.id.lytBanner, View.VISIBLE);
        boolean[] interstitial = tapRows(activity, checkRows(activity, R.id.sticker_pack_list), 4);
        // Index 3 is the fourth tap: taps one to three show no interstitial and only the fourth
        // shows one.
        assertArrayEquals(new boolean[]{false, false, false, true}, interstitial);
    }

    @Test
    public void returningFromTheDetailsWithNoAdShowsTheList() {
        ActivityController<StickerPackListActivitySuperior> controller = start(StickerPackListActivitySuperior.class);
        StickerPackListActivitySuperior activity = controller.get();
        // With the default no fill the banner load fails, so the banner is expected GONE.
        checkBanner(activity, R.id.bannerContainer, R.id.lytBanner, View.GONE);
        // No interstitial is loaded, so even the fourth tap opens the details at once.
        assertArrayEquals(new boolean[4], tapRows(activity, laidOut(activity, R.id.sticker_pack_list), 4));
        // Pause, stop, restart, start and resume is the order an activity goes through when the
        // user comes back to it from another screen.
        controller.pause().stop().restart().start().resume();
        idle();
        // Null means coming back started no other activity, so the list itself must be what shows.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stickersTab).getVisibility());
        checkRows(activity, R.id.sticker_pack_list);
    }

    @Test
    public void appsTabSplitsAppsJson() throws Exception {
        // Seven apps are written before start(), so the file is already there when the tab first
        // opens.
        writeApps(7);
        StickerPackListActivitySuperior activity = start(StickerPackListActivitySuperior.class).get();
        // Index 1 is the apps tab on this screen; the settings tab is index 2.
        tab(activity, R.id.bottom_navigation_bar, 1);
        checkApps(activity, R.id.vistaApps, R.id.vistaGridApps, 7, 3 + 2);
        checkUnreadableApps(activity, R.id.bottom_navigation_bar, 1, R.id.vistaApps, R.id.vistaGridApps);
    }

    @Test
    @Config(qualifiers = "w100dp-h600dp")
    public void narrowScreenStillListsThePacks() {
        // The w100dp qualifier leaves only 100dp of width, so the packs must still be listed when
        // each row has little room.
        checkNarrow(StickerPackListActivitySuperior.class, R.id.sticker_pack_list);
    }

    @Test
    public void settingsSwitchLinksAndRateMail() {
        StickerPackListActivitySuperior activity = start(StickerPackListActivitySuperior.class).get();
        tab(activity, R.id.bottom_navigation_bar, 2);
        checkSwitch(activity, R.id.state_switch, R.id.txtState, R.string.state_message);
        assertTrue(openedLink(activity, R.id.privacyButton, R.id.mail_send_button).endsWith("privacy-policies.html"));
        assertEquals("https://www.instagram.com/sample_profile/",
                openedLink(activity, R.id.instagramButton, R.id.mail_send_button));
        assertEquals("https://www.instagram.com/sample_profile/",
                openedLink(activity, R.id.followButton, R.id.mail_send_button));
        // The rate button sends mail rather than opening a link, to the address checked here.
        assertEquals("contact@studio.example", emailed(activity, R.id.rateButton, R.id.mail_send_button));
    }

    @Test
    public void optionsMenu() {
        StickerPackListActivitySuperior activity = start(StickerPackListActivitySuperior.class).get();
        checkMenu(activity, R.id.menu_privacypolicy, R.id.menu_share, R.id.menu_exit);
    }

    @Test
    public void backShowsTheMessageDialog() {
        StickerPackListActivitySuperior activity = start(StickerPackListActivitySuperior.class).get();
        checkBack(activity, R.id.GifImageView, R.id.btn_positive, R.id.btn_negative);
    }

    @Test
    public void bothBonusSectionsLeadToTheBonus() {
        StickerPackListActivitySuperior activity = start(StickerPackListActivitySuperior.class).get();
        activity.findViewById(R.id.promotionLayout2).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yesBtn).isShown());
        // Dismissed so checkBonus starts on the first section with no dialog left open from the
        // second.
        ShadowDialog.getLatestDialog().dismiss();
        checkBonus(activity, R.id.promotionLayout1, R.id.sticker_pack_list, R.id.btnBonusOk,
                R.string.bonusFailedMessage, R.string.bonusReceivedMessage);
    }

    @Test
    public void unclaimedBonusIsOfferedUntil24HoursHavePassed() {
        checkUnclaimedBonus(StickerPackListActivitySuperior.class, R.id.btnBonusOk);
    }

    @Test
    @Config(shadows = ShadowAppUpdateManagerFactory.class, instrumentedPackages = UPDATE_PACKAGE)
    public void updatePromptOpensTheStore() {
        // ShadowAppUpdateManagerFactory replaces the update manager factory, and UPDATE_PACKAGE is
        // instrumented so Robolectric can apply that shadow to the package's classes.
        checkUpdate(StickerPackListActivitySuperior.class, R.string.update_msg);
    }
}
