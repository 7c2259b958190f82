/*
 * Queries the app's StickerContentProvider through the application's ContentResolver the way
 * WhatsApp does, checking pack rows, a single-pack row, sticker rows and raw asset bytes. It then
 * runs StickerPackLoader against a provider subclass that corrupts one answer at a time.
 * AlteredProvider keeps its fault and its last packs cursor in static fields. register must
 * therefore run before each load, and the test reads packs afterwards to see whether the loader
 * closed it.
 */
package com.quadazo.entendenciasdos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {
    private static final String AUTHORITY = "com.quadazo.entendenciasdos.StickerContentProvider";

    /** The app's provider with one fault put into its answers, registered in its place. */
    public static class AlteredProvider extends StickerContentProvider {
        static String fault;
        static Cursor packs;

        /**
         * Creating the subclass under the real authority makes later resolver queries reach it
         * instead of the app's provider.
         */
        static void register(String fault) {
            AlteredProvider.fault = fault;
            Robolectric.buildContentProvider(AlteredProvider.class).create(AUTHORITY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The real answer is always fetched first, so each fault is applied on top of genuine
            // data.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            if (uri.equals(AUTHORITY_URI)) {
                // "null" returns no cursor, and "duplicate" concatenates two copies of the pack
                // rows so identifier "1" appears twice. Any other fault passes the rows through
                // unchanged. The returned cursor is kept so the test can check that it was closed.
                return packs = fault.equals("null") ? null
                        : fault.equals("duplicate") ? new MergeCursor(new Cursor[]{cursor, super.query(uri, projection, selection, selectionArgs, sortOrder)}) : cursor;
            }
            // Every other URI gets a single sticker row built from columns 0 and 1 of the real
            // answer's first row. With "missing", the file name is replaced by one that has no
            // asset.
            MatrixCursor stickers = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
            cursor.moveToFirst();
            stickers.addRow(new Object[]{fault.equals("missing") ? "missing.webp" : cursor.getString(0), cursor.getString(1)});
            return stickers;
        }
    }

    @Test
    public void answersWhatsAppQueriesOfEachUri() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor packs = resolver.query(StickerContentProvider.AUTHORITY_URI, null, null, null, null)) {
            assertEquals(2, packs.getCount());
            packs.moveToFirst();
            assertEquals("1", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_identifier")));
            assertEquals("QuadaZo_Vip", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_publisher")));
            assertEquals("tray_vip.png", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_icon")));
            packs.moveToNext();
            // The second pack is the animated one and leaves WhatsApp's caching on.
            assertEquals(1, packs.getInt(packs.getColumnIndexOrThrow("animated_sticker_pack")));
            assertEquals(0, packs.getInt(packs.getColumnIndexOrThrow("whatsapp_will_not_cache_stickers")));
        }
        // Appending an identifier narrows the answer to that one pack.
        try (Cursor pack = resolver.query(Uri.withAppendedPath(StickerContentProvider.AUTHORITY_URI, "2"), null, null, null, null)) {
            assertEquals(1, pack.getCount());
        }
        try (Cursor stickers = resolver.query(Uri.parse("content://" + AUTHORITY + "/stickers/1"), null, null, null, null)) {
            assertEquals(3, stickers.getCount());
            stickers.moveToLast();
            assertEquals("03.webp", stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
            assertEquals("🔺,💜", stickers.getString(stickers.getColumnIndexOrThrow("sticker_emoji")));
        }
        // Each asset URI must stream exactly the bytes of the bundled asset at the same relative
        // path, and the descriptor's length must equal the file size.
        for (String file : new String[]{"2/03.webp", "2/tray_animated.png"}) {
            Uri uri = Uri.parse("content://" + AUTHORITY + "/stickers_asset/" + file);
            try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r");
                 InputStream in = fd.createInputStream();
                 InputStream asset = RuntimeEnvironment.getApplication().getAssets().open(file)) {
                byte[] expected = asset.readAllBytes();
                assertEquals(expected.length, fd.getLength());
                assertArrayEquals(expected, in.readNBytes(expected.length));
            }
        }
    }

    @Test
    public void loaderReportsProviderFaults() {
        Context context = RuntimeEnvironment.getApplication();
        String[][] cases = {
                {"null", "could not fetch from content provider"},
                {"duplicate", "sticker pack identifiers should be unique, there are more than one pack with identifier:1"},
                {"missing", "Asset file doesn't exist. pack: Formas <b>VIP</b>, sticker: missing.webp"},
        };
        // Each case registers a fresh provider and expects the loader to throw an
        // IllegalStateException whose message begins with the given text. Any packs cursor the
        // loader received must have been closed on the way out.
        for (String[] c : cases) {
            AlteredProvider.register(c[0]);
            IllegalStateException e = assertThrows(IllegalStateException.class, () -> StickerPackLoader.loadStickerPacks(context));
            assertTrue(e.getMessage(), e.getMessage().startsWith(c[1]));
            assertTrue(c[0], AlteredProvider.packs == null || AlteredProvider.packs.isClosed());
        }
    }
}
