/*
 * Checks whether a pack identifier has been added in WhatsApp by querying a content provider in
 * each installed and enabled WhatsApp package. It builds a content URI naming this app's sticker
 * provider authority and the identifier, then reads an integer "result" column in which 1 means
 * added. A package counts only if it exists and is enabled; if neither package does, the answer is
 * false.
 */
package com.quadazo.entendenciasdos;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Asks WhatsApp (consumer and business) whether a pack of this app has been added, through the
 * whitelist provider each of them exposes.
 */
class WhitelistCheck {
    private static final String CONSUMER_WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    private static final String SMB_WHATSAPP_PACKAGE_NAME = "com.whatsapp.w4b";

    /**
     * True when at least one WhatsApp is installed and every installed one reports the pack as added.
     */
    static boolean isWhitelisted(@NonNull Context context, @NonNull String identifier) {
        PackageManager packageManager = context.getPackageManager();
        boolean consumerInstalled = isPackageInstalled(CONSUMER_WHATSAPP_PACKAGE_NAME, packageManager);
        boolean smbInstalled = isPackageInstalled(SMB_WHATSAPP_PACKAGE_NAME, packageManager);
        if (!consumerInstalled && !smbInstalled) {
            return false;
        }
        // Short-circuit evaluation keeps absent packages from being queried. With only the
        // consumer app installed, the second operand is true at once and the consumer provider
        // alone decides.
        return (!consumerInstalled || isWhitelistedFromProvider(context, identifier, CONSUMER_WHATSAPP_PACKAGE_NAME))
                && (!smbInstalled || isWhitelistedFromProvider(context, identifier, SMB_WHATSAPP_PACKAGE_NAME));
    }

    private static boolean isWhitelistedFromProvider(@NonNull Context context, @NonNull String identifier, String whatsappPackageName) {
        String authority = whatsappPackageName + ".provider.sticker_whitelist_check";
        // An app without the provider counts as not added, so the query below is never sent to a
        // missing authority.
        if (context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA) == null) {
            return false;
        }
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).appendPath("is_whitelisted")
                .appendQueryParameter("authority", "com.quadazo.entendenciasdos.StickerContentProvider")
                .appendQueryParameter("identifier", identifier).build();
        // try-with-resources closes the cursor on every path; a null or empty cursor falls through
        // to false.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
            }
        }
        return false;
    }

    static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
