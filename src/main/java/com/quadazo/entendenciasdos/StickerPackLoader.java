/*
 * Reads sticker pack metadata and sticker lists from the app's StickerContentProvider through a
 * ContentResolver, building content URIs for its stickers and stickers_asset paths.
 * loadStickerPacks is the entry point: it queries the provider's root URI, turns each row into a
 * StickerPack, and rejects duplicate identifiers and an empty result. Then, for every pack, it
 * loads the stickers, reads each asset file in full to record its byte size, and runs
 * StickerPackValidator. Failures are raised as IllegalStateException instead of being skipped, and
 * the list adapter also uses buildStickerAssetUri to load thumbnails.
 */
package com.quadazo.entendenciasdos;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

class StickerPackLoader {
    @NonNull
    private static ArrayList<StickerPack> parseStickerPacks(Cursor cursor) {
        final ArrayList<StickerPack> stickerPackList = new ArrayList<>();
        // No rows gives an empty list, which the caller reports.
        if (!cursor.moveToFirst()) {
            return stickerPackList;
        }
        do {
            final String identifier = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_identifier"));
            final String name = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_name"));
            final String publisher = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher"));
            final String iconAsset = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_icon"));

            final String androidAppDownloadLink = cursor.getString(cursor.getColumnIndexOrThrow("android_play_store_link"));
            final String iosAppDownloadLink = cursor.getString(cursor.getColumnIndexOrThrow("ios_app_download_link"));

            final String publisherEmail = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_email"));
            final String publisherWebsite =  cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_website"));
            final String privacyPolicyWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_privacy_policy_website"));
            final String licenseAgreementWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_license_agreement_website"));
            final String imageDataVersion = cursor.getString(cursor.getColumnIndexOrThrow("image_data_version"));
            // These flags are stored as numbers: any value above zero is true, and zero or a
            // negative value is false.
            final boolean avoidCache =  cursor.getShort(cursor.getColumnIndexOrThrow("whatsapp_will_not_cache_stickers")) > 0;
            final boolean animatedStickerPack =  cursor.getShort(cursor.getColumnIndexOrThrow("animated_sticker_pack")) > 0;
            // Stickers are not set here; loadStickerPacks attaches them afterwards.
            StickerPack stickerPack = new StickerPack(identifier, name, publisher, iconAsset, publisherEmail, publisherWebsite, privacyPolicyWebsite, licenseAgreementWebsite, imageDataVersion, avoidCache, animatedStickerPack);


            stickerPack.setAndroidPlayStoreLink(androidAppDownloadLink);
            stickerPack.setIosAppStoreLink(iosAppDownloadLink);
            stickerPackList.add(stickerPack);
        } while (cursor.moveToNext());

        return stickerPackList;
    }

    @NonNull
    private static List<Sticker> loadStickers(String identifier, ContentResolver contentResolver) {
        final Cursor cursor = contentResolver.query(
            buildStickersUri(identifier),
            new String[]{
                "sticker_file_name",
                "sticker_emoji"
            },
            null,
            null,
            null);
        final List<Sticker> stickers = new ArrayList<>();
        // A null cursor or one with zero rows yields an empty list.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                final String name = cursor.getString(cursor.getColumnIndexOrThrow("sticker_file_name"));
                final String emojisConcatenated = cursor.getString(cursor.getColumnIndexOrThrow("sticker_emoji"));
                List<String> emojis = new ArrayList<>(3);
                // Emojis arrive as one comma-separated string, so "a,b" becomes two entries, and
                // null or empty text gives an empty list; Arrays.asList returns a fixed-size list.
                if (!TextUtils.isEmpty(emojisConcatenated)) {
                    emojis = Arrays.asList(emojisConcatenated.split(","));
                }
                stickers.add(new Sticker(name, emojis));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return stickers;
    }

    /**
     * Reads the whole asset into memory in 16384-byte chunks, turns a null stream into an
     * IOException, and closes both streams through try-with-resources.
     */
    static byte[] readStickerBytes(@NonNull final String identifier, @NonNull String fileName, ContentResolver contentResolver) throws IOException {
        final Uri uri = buildStickerAssetUri(identifier, fileName);
        try (InputStream inputStream = contentResolver.openInputStream(uri); final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            if (inputStream == null) {
                throw new IOException("cannot read sticker asset:" + identifier + "/" + fileName);
            }
            final byte[] buffer = new byte[16384];
            int size;
            while ((size = inputStream.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, size);
            }
            return byteArrayOutputStream.toByteArray();
        }
    }


    /**
     * Loads the sticker packs from {@link StickerContentProvider} and validates each of them.
     *
     * @return the list of sticker packs from this provider.
     */
    @NonNull
    static ArrayList<StickerPack> loadStickerPacks(Context c) {
        ArrayList<StickerPack> stickerPackList;
        ContentResolver contentResolver = c.getContentResolver();

        // A null projection requests every column, which parseStickerPacks needs.
        final Cursor cursor = contentResolver.query(StickerContentProvider.AUTHORITY_URI, null, null, null, null);
        if (cursor == null) {
            throw new IllegalStateException("could not fetch from content provider, com.quadazo.entendenciasdos.StickerContentProvider");
        }

        // Used to detect more than one sticker pack with the same identifier.
        final HashSet<String> identifierSet = new HashSet<>();

        // Parsing turns every row into an object first, so the cursor can be closed before
        // validation starts.
        stickerPackList = parseStickerPacks(cursor);
        cursor.close();

        // Example: identifiers a, b, a throw on the third pack, before any sticker is loaded.
        for (StickerPack stickerPack : stickerPackList) {
            if (identifierSet.contains(stickerPack.identifier)) {
                throw new IllegalStateException("sticker pack identifiers should be unique, there are more than one pack with identifier:" + stickerPack.identifier);
            } else {
                identifierSet.add(stickerPack.identifier);
            }
        }

        if (stickerPackList.isEmpty()) {
            throw new IllegalStateException("There should be at least one sticker pack in the app");
        }

        // Each pack receives its stickers and their sizes before validation, so the validator sees
        // the full sticker list.
        for (StickerPack stickerPack : stickerPackList) {
            stickerPack.setStickers(loadStickersWithSizes(c, stickerPack));
            StickerPackValidator.validateStickerPack(c, stickerPack);
        }
        return stickerPackList;
    }


    static Uri buildStickerAssetUri(String identifier, String fileName) {
        return new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority("com.quadazo.entendenciasdos.StickerContentProvider")
            .appendPath("stickers_asset")
            .appendPath(identifier)
            .appendPath(fileName)
            .build();
    }

    /**
     * Same authority as buildStickerAssetUri but under the stickers path, which lists the stickers
     * of one pack.
     */
    private static Uri buildStickersUri(String identifier) {
        return new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority("com.quadazo.entendenciasdos.StickerContentProvider")
            .appendPath("stickers")
            .appendPath(identifier)
            .build();
    }

    @NonNull
    private static List<Sticker> loadStickersWithSizes(Context c, StickerPack stickerPack) {
        List<Sticker> stickers = loadStickers(stickerPack.identifier, c.getContentResolver());
        for (Sticker sticker : stickers) {
            try {
                byte[] bytes = readStickerBytes(stickerPack.identifier, sticker.imageFileName, c.getContentResolver());
                // A zero-length file is reported as empty; a file that cannot be opened, or a bad
                // path, reaches the catch and is reported as missing.
                if (bytes.length <= 0) {
                    throw new IllegalStateException("Asset file is empty, pack: " + stickerPack.name + ", sticker: " + sticker.imageFileName);
                }
                sticker.setSize(bytes.length);
            } catch (IOException | IllegalArgumentException e) {
                throw new IllegalStateException("Asset file doesn't exist. pack: " + stickerPack.name + ", sticker: " + sticker.imageFileName, e);
            }
        }
        return stickers;
    }

}
