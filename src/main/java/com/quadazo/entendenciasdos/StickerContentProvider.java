/*
 * Answers content URIs under its authority from an in-memory list built by getStickerPacks. query
 * returns pack rows for metadata and metadata/<id> and sticker rows for stickers/<id>,
 * openAssetFile opens stickers_asset files from the APK's assets, and getType gives each URI's
 * MIME type. The list is parsed on first use and then cached for the provider's life. insert,
 * delete and update always throw.
 */
package com.quadazo.entendenciasdos;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the packs of assets/contents.json to StickerPackLoader and to WhatsApp: pack rows
 * (metadata, metadata/<id>), sticker rows (stickers/<id>) and the files in assets/<id>/
 * (stickers_asset/<id>/<file>).
 */
public class StickerContentProvider extends ContentProvider {
    private static final String AUTHORITY = "com.quadazo.entendenciasdos.StickerContentProvider";
    /**
     * Points at the metadata path, so a query on it returns every pack.
     */
    public static final Uri AUTHORITY_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath("metadata").build();

    /**
     * Codes returned by MATCHER; query, openAssetFile and getType each branch on them.
     */
    private static final int METADATA = 1, METADATA_SINGLE = 2, STICKERS = 3, STICKERS_ASSET = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        // A * matches exactly one path segment, so metadata/<id> is one pack and stickers_asset
        // needs exactly two more segments, the id and the file.
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET);
    }

    /**
     * Null until the first parse succeeds; only the synchronized getter writes it.
     */
    private List<StickerPack> stickerPacks;

    @Override
    public boolean onCreate() {
        // Returns true without parsing; the JSON is read on the first call that needs it.
        return true;
    }

    /** Parses assets/contents.json once, on the first query. */
    private synchronized List<StickerPack> getStickerPacks() {
        // synchronized makes concurrent first calls from binder threads parse the file once and
        // share the result.
        if (stickerPacks == null) {
            try (InputStream in = getContext().getAssets().open("contents.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int size;
                // Reads 8 KB at a time until read() returns -1, collecting the whole file before
                // parsing.
                while ((size = in.read(buffer)) != -1) {
                    out.write(buffer, 0, size);
                }
                // Decoded as UTF-8 so names and emojis outside ASCII come through intact.
                JSONObject contents = new JSONObject(out.toString("UTF-8"));
                JSONArray packs = contents.getJSONArray("sticker_packs");
                List<StickerPack> list = new ArrayList<>();
                for (int i = 0; i < packs.length(); i++) {
                    JSONObject p = packs.getJSONObject(i);
                    // optString and optBoolean fall back to defaults for a missing key, so absent
                    // pack fields do not fail the parse, while a missing stickers array or
                    // image_file does.
                    StickerPack pack = new StickerPack(p.optString("identifier"), p.optString("name"), p.optString("publisher"),
                            p.optString("tray_image_file"), p.optString("publisher_email"), p.optString("publisher_website"),
                            p.optString("privacy_policy_website"), p.optString("license_agreement_website"),
                            p.optString("image_data_version"), p.optBoolean("avoid_cache"), p.optBoolean("animated_sticker_pack"));
                    // Both store links come from the top level of the file, so every pack gets the
                    // same two values.
                    pack.setAndroidPlayStoreLink(contents.optString("android_play_store_link"));
                    pack.setIosAppStoreLink(contents.optString("ios_app_store_link"));
                    List<Sticker> stickers = new ArrayList<>();
                    JSONArray s = p.getJSONArray("stickers");
                    for (int j = 0; j < s.length(); j++) {
                        JSONArray e = s.getJSONObject(j).optJSONArray("emojis");
                        List<String> emojis = new ArrayList<>();
                        // A sticker without an emojis array gets an empty list.
                        for (int k = 0; e != null && k < e.length(); k++) {
                            emojis.add(e.getString(k));
                        }
                        stickers.add(new Sticker(s.getJSONObject(j).getString("image_file"), emojis));
                    }
                    pack.setStickers(stickers);
                    list.add(pack);
                }
                // Assigned only after every pack has parsed, so a failure leaves the cache null
                // and the next call tries again.
                stickerPacks = list;
            } catch (Exception e) {
                // Any read or JSON error surfaces as an unchecked exception from whichever call
                // set off the parse.
                throw new IllegalStateException("could not read contents.json", e);
            }
        }
        return stickerPacks;
    }

    @Nullable
    private StickerPack findPack(String identifier) {
        for (StickerPack pack : getStickerPacks()) {
            if (pack.identifier.equals(identifier)) {
                return pack;
            }
        }
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == METADATA || match == METADATA_SINGLE) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher",
                    "sticker_pack_icon", "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email",
                    "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website",
                    "image_data_version", "whatsapp_will_not_cache_stickers", "animated_sticker_pack"});
            for (StickerPack pack : getStickerPacks()) {
                // For metadata/<id> only the pack whose identifier equals the last path segment is
                // added, so an unknown id yields an empty cursor, not an error.
                if (match == METADATA || pack.identifier.equals(uri.getLastPathSegment())) {
                    // Values follow the column order above one for one, with each boolean sent as
                    // 1 or 0.
                    cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile, pack.androidPlayStoreLink,
                            pack.iosAppStoreLink, pack.publisherEmail, pack.publisherWebsite, pack.privacyPolicyWebsite,
                            pack.licenseAgreementWebsite, pack.imageDataVersion, pack.avoidCache ? 1 : 0, pack.animatedStickerPack ? 1 : 0});
                }
            }
            return cursor;
        } else if (match == STICKERS) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
            // An unknown id also yields an empty cursor here.
            StickerPack pack = findPack(uri.getLastPathSegment());
            if (pack != null) {
                for (Sticker sticker : pack.getStickers()) {
                    // All emojis of a sticker go into one column, joined with commas, e.g. two
                    // emojis become the first, a comma, then the second.
                    cursor.addRow(new Object[]{sticker.imageFileName, TextUtils.join(",", sticker.emojis)});
                }
            }
            return cursor;
        }
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    /** Opens assets/<id>/<file> for a sticker or the tray image of a pack in contents.json. */
    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // The URI shape and the pack id are both checked before any asset is touched; segment 0 is
        // stickers_asset, 1 the pack id and 2 the file name.
        if (MATCHER.match(uri) != STICKERS_ASSET || findPack(segments.get(1)) == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        try {
            // openFd works only on assets stored uncompressed in the APK; its IOException is
            // rethrown as the FileNotFoundException this method declares.
            return getContext().getAssets().openFd(segments.get(1) + "/" + segments.get(2));
        } catch (IOException e) {
            throw new FileNotFoundException("cannot open " + uri + ": " + e.getMessage());
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_SINGLE:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKERS_ASSET:
                // Only a .png suffix gives image/png; every other file name is reported as
                // image/webp.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
