/*
 * Builds the request that asks an installed WhatsApp, regular or business, to add a pack served by
 * StickerContentProvider, and falls back to GlobalFun.showInfoDialog when no target can take it.
 * Subclasses call requestAddStickerPack and are handed onInterstitialClosed by
 * InterstitialAdManager.
 */
package com.quadazo.entendenciasdos;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.quadazo.entendenciasdos.Api.GlobalFun;

/**
 * Base of the details and list screens: sends a pack straight to the installed WhatsApp.
 */
public class AddStickerPackActivity extends BaseActivity implements InterstitialAdManager.OnInterstitialClosedListener {

    /** Called by InterstitialAdManager when an interstitial shown over this screen closes. */
    @Override
    public void onInterstitialClosed() {
    }

    protected void requestAddStickerPack(String identifier, String stickerPackName) {
        PackageManager pm = getPackageManager();
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        // The authority must match the one StickerContentProvider registers its URIs under,
        // because the receiving app reads the pack back through that provider.
        intent.putExtra("sticker_pack_authority", "com.quadazo.entendenciasdos.StickerContentProvider");
        intent.putExtra("sticker_pack_name", stickerPackName);
        // com.whatsapp is checked first, so it wins when both packages report installed; with
        // neither, no intent is sent.
        if (WhitelistCheck.isPackageInstalled("com.whatsapp", pm)) {
            intent.setPackage("com.whatsapp");
        } else if (WhitelistCheck.isPackageInstalled("com.whatsapp.w4b", pm)) {
            intent.setPackage("com.whatsapp.w4b");
        } else {
            GlobalFun.showInfoDialog(this);
            return;
        }
        try {
            // Request code 200 tags the reply in onActivityResult; if the chosen package has no
            // activity for this action, the same info dialog shows.
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            GlobalFun.showInfoDialog(this);
        }
    }
}
