/*
 * Walks the app one screen at a time. Each intent's component class is built and set up as an
 * activity, the main looper is idled, the window is drawn to a PNG, and the next started intent
 * becomes the next screen. The walk ends at the first pack list class. There it reads the JSON
 * files that earlier screens left in filesDir and the pack list extra from that screen's intent.
 */
package com.quadazo.entendenciasdos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import example.stickerapp.StickerAppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The start (not a test): starts the web server's stand-in (stubs/example/stickerapp), launches the
 * manifest's launcher activity as a phone's launcher would, logs in as a new user and follows the app to
 * the pack list, printing each screen, the apps and trend packs that the splash saved and the packs listed,
 * then opens the list's apps tab; it saves a PNG of each screen under target/screens/. Run it with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // try-with-resources closes the server when run returns or throws.
        try (StickerAppServer ignored = StickerAppServer.start()) {
            run(RuntimeEnvironment.getApplication());
        }
    }

    private static void run(Context context) throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // screen numbers the saved PNGs in launch order. A null intent, from no launch activity or
        // from a screen that starts nothing, leaves the loop.
        for (int screen = 1; intent != null; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            save(screen + "-" + activity.getClass().getSimpleName(), activity);
            if (activity instanceof LoginActivity) {
                System.out.println("  tapping login");
                activity.findViewById(R.id.btn_login).performClick();
            }
            // Matched by name prefix, so any list class whose name starts this way ends the walk;
            // only StickerPackListActivitySuperior also gets the apps tab tap.
            if (activity.getClass().getSimpleName().startsWith("StickerPackListActivity")) {
                JSONArray apps = new JSONObject(read(context, "Apps.json")).getJSONArray("apps");
                for (int i = 0; i < apps.length(); i++) {
                    System.out.println("  saved app: " + apps.getJSONObject(i).getString("app_name"));
                }
                JSONArray trends = new JSONArray(read(context, "Trends.json"));
                for (int i = 0; i < trends.length(); i++) {
                    System.out.println("  saved trend pack: " + trends.getJSONObject(i).getString("name"));
                }
                // The packs come from the intent that launched this screen, not from the activity.
                ArrayList<StickerPack> packs = intent.getParcelableArrayListExtra("sticker_pack_list");
                for (StickerPack pack : packs) {
                    System.out.println("  pack " + pack.identifier + ": " + Html.fromHtml(pack.name, 0) + " by " + pack.publisher
                            + ", " + pack.getStickers().size() + " stickers");
                }
                if (activity instanceof StickerPackListActivitySuperior) {
                    System.out.println("  tapping the apps tab");
                    ((ViewGroup) activity.findViewById(R.id.bottom_navigation_bar)).getChildAt(1).performClick();
                    // Thirty rounds of 100 ms of looper time plus 20 ms sleeps let the tab load
                    // and background work settle before the capture.
                    for (int i = 0; i < 30; i++) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                        Thread.sleep(20);
                    }
                    save(screen + "-" + activity.getClass().getSimpleName() + "-apps", activity);
                }
                return;
            }
            intent = next(activity);
        }
        // Reached only when next returns null before any list screen appears.
        throw new AssertionError("the app stopped before the pack list");
    }

    /** Runs the main looper and background work until the activity starts another screen (30 s at most). */
    private static Intent next(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // Each poll takes the next started intent, and only one with a component counts, so
        // intents without one are consumed and skipped.
        return ListScreens.runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && started[0].getComponent() != null) ? started[0] : null;
    }

    private static String read(Context context, String name) throws Exception {
        // Reads a file that the app wrote into filesDir, decoded as UTF-8.
        return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    private static void save(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out, since its width and height size the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // The path is relative to the working directory, so screens land in target/screens under
        // the project when run from there.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + name + " -> " + file);
    }
}
