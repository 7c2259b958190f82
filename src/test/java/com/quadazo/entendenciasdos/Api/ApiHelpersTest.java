/*
 * Robolectric tests for the network and file helpers behind the sticker screens. They cover
 * downloading a sticker from a local HttpServer into TempAllSticker, copying an asset through
 * DownloadStickerPackImage, finding a pack's JSON name and converting a picked image to a 256
 * pixel square WebP. They also cover the WhatsApp info dialog, the network check and mapping
 * Gson-parsed DTOs to StickerPackApi. Asynchronous helpers are driven by await, which idles the
 * main looper between short sleeps so their completion callbacks can run.
 */
package com.quadazo.entendenciasdos.Api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quadazo.entendenciasdos.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ApiHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Glide keeps a process-wide singleton; tearing it down after each test stops its state
        // and threads from carrying into the next test.
        Glide.tearDown();
    }

    /** Runs the main looper while background threads (Glide, AsyncTask) finish their work. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 300 times with 20 ms sleeps, so a test waits about 6 seconds plus looper
        // time before the final assert fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void loadStickerImageCopiesTheServedStickerIntoTempAllSticker() throws Exception {
        byte[] sticker = "RIFF sticker bytes".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/trend1/01.webp", exchange -> {
            exchange.sendResponseHeaders(200, sticker.length);
            exchange.getResponseBody().write(sticker);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/trend1/01.webp";
            // One-element arrays let the lambda, which may run on another thread, hand its results
            // back to the test.
            String[] reported = new String[1];
            File[] saved = new File[1];
            DownloadStickerPackOnline.loadStickerImage(context, url, (filePath, file) -> {
                reported[0] = filePath;
                saved[0] = file;
            });
            await(() -> saved[0] != null);
            assertEquals(url, reported[0]);
            // The file must land in the private TempAllSticker directory, and the byte check below
            // proves the content is copied unchanged.
            assertEquals(context.getDir("TempAllSticker", Context.MODE_PRIVATE), saved[0].getParentFile());
            assertTrue(saved[0].getName().endsWith(".webp"));
            assertArrayEquals(sticker, Files.readAllBytes(saved[0].toPath()));
        } finally {
            // Stopped with zero delay in finally, so the server closes even when an assertion
            // fails.
            server.stop(0);
        }
    }

    /**
     * Fills the task's fields directly before execute(). fileName is fixed, so two calls in the
     * same directory target the same copy.json.
     */
    private void copyAsset(String assetPath, File directory, OnImageDownloadTaskComplite listener) {
        DownloadStickerPackImage task = new DownloadStickerPackImage();
        task.fileName = "copy.json";
        task.directory = directory;
        task.context = context;
        task.assetPath = assetPath;
        task.listener = listener;
        task.execute();
    }

    @Test
    public void downloadStickerPackImageCopiesTheAssetOrReportsEmpty() throws Exception {
        File directory = context.getCacheDir();
        String[] paths = new String[2];
        copyAsset("Apps.json", directory, (filePath, dir) -> paths[0] = filePath);
        // A missing asset still calls the listener, with an empty path instead of a file path, as
        // asserted at the end.
        copyAsset("missing.json", directory, (filePath, dir) -> paths[1] = filePath);
        await(() -> paths[0] != null && paths[1] != null);

        File copy = new File(directory, "copy.json");
        assertEquals(copy.getAbsolutePath(), paths[0]);
        try (InputStream asset = context.getAssets().open("Apps.json")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        assertEquals("", paths[1]);
    }

    @Test
    public void findJsonFileNameGivesTheJsonFileWithoutItsExtension() throws Exception {
        File folder = new File(context.getFilesDir(), "pack");
        folder.mkdirs();
        new File(folder, "tray.png").createNewFile();
        // With only a PNG present no name is found, and the helper returns null.
        assertNull(FilesUtils.findJsonFileName(folder.getPath()));
        new File(folder, "stickers.json").createNewFile();
        assertEquals("stickers", FilesUtils.findJsonFileName(folder.getPath()));
    }

    /**
     * Native graphics mode makes bitmaps really encode and decode pixels. The 400 by 200 source is
     * not square, so a 256 by 256 result shows it was resized.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void convertToWebpWritesA256SquareWebpUnderFilesDir() throws Exception {
        File picked = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri result = ImageManipulation.convertToWebp(Uri.fromFile(picked), "p", "i", context);

        // The output path is filesDir/<first>/<first>-<second>.webp, here p/p-i.webp.
        File webp = new File(context.getFilesDir(), "p/p-i.webp");
        assertEquals(Uri.fromFile(webp), result);
        byte[] bytes = Files.readAllBytes(webp.toPath());
        // Bytes 8 to 11 of a RIFF container hold the format tag, so WEBP there confirms the
        // encoding.
        assertEquals("WEBP", new String(bytes, 8, 4, StandardCharsets.US_ASCII));
        Bitmap written = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(256, written.getWidth());
        assertEquals(256, written.getHeight());

        // A file in the way of the folder: nothing can be written, and the input comes back.
        new File(context.getFilesDir(), "q").createNewFile();
        assertEquals(Uri.fromFile(picked), ImageManipulation.convertToWebp(Uri.fromFile(picked), "q", "i", context));

        // scaleBitmap turns an RGB_565 source into an ARGB_8888 bitmap of exactly the requested
        // size.
        Bitmap scaled = ImageManipulation.scaleBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.RGB_565), 96, 96);
        assertEquals(96, scaled.getWidth());
        assertEquals(96, scaled.getHeight());
        assertEquals(Bitmap.Config.ARGB_8888, scaled.getConfig());
    }

    @Test
    public void showInfoDialogShowsTheWhatsAppInstallTextUntilOk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalFun.showInfoDialog(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.whatsappInstallError), shadowOf(dialog).getMessage().toString());

        // The positive button dismisses the dialog, and idling the looper lets the dismissal
        // finish before the check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void isNetworkAvailableFollowsTheActiveNetwork() {
        // Robolectric's default reports a connected active network, so the helper starts true;
        // clearing the network info makes it false.
        assertTrue(GlobalFun.isNetworkAvailable(context));
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(GlobalFun.isNetworkAvailable(context));
    }

    @Test
    public void toStickerPackApiParsesTheUrisItIsGivenAndLeavesMissingOnesNull() {
        Gson gson = new Gson();
        // Gson accepts the unquoted keys and single quotes here, and size is given as a string.
        ResponseDTO withUris = gson.fromJson("{name:'A',publisher:'P',tlgUrl:'https://t.me/a',"
                + "trayImageUri:'https://stickerapp.example/a/tray.png',"
                + "stickers:[{imageFileName:'01.webp',emojis:['x'],size:'9',uri:'https://stickerapp.example/a/0 1.webp'}]}", ResponseDTO.class);
        StickerPackApi pack = MappingDTO.toStickerPackApi(context, withUris);
        assertEquals("A", pack.name);
        assertEquals("P", pack.publisher);
        assertEquals(Uri.parse("https://stickerapp.example/a/tray.png"), pack.trayImageUri);
        // Telegram_URL is static, so each mapping overwrites it; the second mapping below resets
        // it to null when tlgUrl is missing.
        assertEquals("https://t.me/a", MappingDTO.Telegram_URL.url);
        Sticker sticker = pack.getStickers().get(0);
        assertEquals("01.webp", sticker.getImageFileName());
        // The local URI keeps the space as parsed, while the encoded form escapes it as %20.
        assertEquals(Uri.parse("https://stickerapp.example/a/0 1.webp"), sticker.getUriLocal());
        assertEquals("https://stickerapp.example/a/0%201.webp", sticker.getEncodedUri());
        // Passed between screens, the sticker keeps every field.
        Parcel parcel = Parcel.obtain();
        sticker.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Comparing toString outputs checks that a parcel round trip restores the same fields.
        assertEquals(sticker.toString(), Sticker.CREATOR.createFromParcel(parcel).toString());

        ResponseDTO withoutUris = gson.fromJson("{name:'B',stickers:[{imageFileName:'02.webp'}]}", ResponseDTO.class);
        pack = MappingDTO.toStickerPackApi(context, withoutUris);
        assertNull(pack.trayImageUri);
        assertNull(MappingDTO.Telegram_URL.url);
        assertEquals("02.webp", pack.getStickers().get(0).getImageFileName());
        assertNull(pack.getStickers().get(0).getEncodedUri());
        // A null sticker list maps to an empty list, not null.
        assertTrue(MappingDTO.toStickerList(null).isEmpty());
    }
}
