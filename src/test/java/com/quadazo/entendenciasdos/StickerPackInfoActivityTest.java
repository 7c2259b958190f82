/*
 * Starts StickerPackInfoActivity with the extras the details screen sends. These combine the first
 * loaded pack's tray icon URI and licence with fixed website, email and privacy values. The test
 * then waits for the tray icon to load and clicks each link row, checking the intent each one
 * starts.
 */
package com.quadazo.entendenciasdos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerPackInfoActivityTest {

    @Test
    public void showsTrayIconAndOpensEachLink() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        StickerPack pack = StickerPackLoader.loadStickerPacks(context).get(0);
        // The extras the details screen sends; the packs of contents.json leave the licence empty.
        Intent intent = new Intent(context, StickerPackInfoActivity.class)
                .putExtra("sticker_pack_tray_icon", StickerPackLoader.buildStickerAssetUri(pack.identifier, pack.trayImageFile).toString())
                .putExtra("sticker_pack_website", "https://publisher.example/")
                .putExtra("sticker_pack_email", "stickers@publisher.example")
                .putExtra("sticker_pack_privacy_policy", "https://publisher.example/privacy")
                .putExtra("sticker_pack_license_agreement", pack.licenseAgreementWebsite);
        StickerPackInfoActivity activity = Robolectric.buildActivity(StickerPackInfoActivity.class, intent).setup().get();

        ImageView trayIcon = activity.findViewById(R.id.info_tray_icon);
        // The icon arrives asynchronously. Each pass sleeps 10 ms and then runs what the main
        // looper holds. After 500 passes, about five seconds, the loop stops so that assertNotNull
        // reports the failure.
        for (int wait = 0; wait < 500 && trayIcon.getDrawable() == null; wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(trayIcon.getDrawable());
        // The email row opens a mailto: URI with ACTION_SENDTO, while the web rows use
        // ACTION_VIEW.
        String[][] links = {
                {"https://publisher.example/", Intent.ACTION_VIEW},
                {"mailto:stickers@publisher.example", Intent.ACTION_SENDTO},
                {"https://publisher.example/privacy", Intent.ACTION_VIEW}};
        int[] ids = {R.id.info_website, R.id.info_email, R.id.info_privacy_policy};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // Each click must start exactly the intent listed at the same index.
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(links[i][1], sent.getAction());
            assertEquals(links[i][0], sent.getDataString());
        }
        // An empty licence hides its row instead of offering a link.
        assertEquals(View.GONE, activity.findViewById(R.id.info_license_agreement).getVisibility());
    }
}
