/*
 * Turns an image from a content Uri into a fixed-size WEBP file under the app's files directory
 * and returns its file Uri. On any exception, it returns the input Uri unchanged. scaleBitmap
 * stretches a bitmap to an exact width and height. ensureDirectory creates the target folder
 * before writing.
 */
package com.quadazo.entendenciasdos.Api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ImageManipulation {
    public static Uri convertToWebp(Uri originalPath, String toPath, String iconName, Context context){
        Bitmap original = null;
        try {
            // The full bitmap is loaded through the ContentResolver. This is the image that
            // actually gets scaled and saved.
            original = MediaStore.Images.Media.getBitmap(context.getContentResolver(), originalPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originalPath.toString(), options);
            int scale = 1;
            while (options.outWidth / scale / 2 >= 96 && options.outHeight / scale / 2 >= 96) {
                scale *= 2;
            }
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;


            Log.w("Conversion Data: ", "path: 1");
            // The image is first stretched to 96 by 96 without keeping its aspect ratio.
            Bitmap generatedBitmap = scaleBitmap(original, 96,96);
            Log.w("Conversion Data: ", "path: 2");

            ensureDirectory(context.getFilesDir()+ "/" + toPath);
            Log.w("Conversion Data: ", "path: 3");
            // The folder name is reused as a file-name prefix. For example, toPath "pack" and
            // iconName "tray" give "<files>/pack/pack-tray.webp".
            String path = context.getFilesDir() + "/" + toPath + "/" + toPath + "-"+ iconName + ".webp";
            Log.w("Conversion Data: ", "path: " + path);
            FileOutputStream out = new FileOutputStream(path);
            Log.w("Conversion Data: ", "path: 4");
            // The 96 by 96 bitmap is then enlarged to the final 256 by 256 output size.
            generatedBitmap = Bitmap.createScaledBitmap(generatedBitmap, 256,256,true);
            // WEBP is written at quality 50 directly into the open file stream.
            generatedBitmap.compress(Bitmap.CompressFormat.WEBP, 50, out);
            Log.w("Conversion Data: ", "path: 5");
            out.close();
            Log.w("Conversion Data: ", "path: 6");
            return Uri.fromFile(new File(path));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only after an exception, so callers get their original Uri back instead of a
        // converted one.
        return originalPath;
    }

    /**
     * Takes the same parameters as convertToWebp but returns the input Uri untouched.
     */
    public static Uri returnOriginalUri(Uri originalPath, String toPath, String iconName, Context context){
        return originalPath;
    }

    private static void ensureDirectory(String path) {
        File file = new File(path);
        if (! file.isDirectory()) {
            // mkdirs also creates any missing parent folders.
            file.mkdirs();
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
//get the original width and height
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();
// create a matrix for the manipulation
        Matrix matrix = new Matrix();
// resize the bit map
        matrix.setScale((float) newWidth / width, (float) newHeight / height);

        // The output always has exactly the requested size. The matrix maps the source onto it
        // with independent x and y factors. For example, a 192 by 144 source scaled to 96 by 96
        // uses factors 0.5 and about 0.667.
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        // "RECREATE" THE NEW BITMAP
        Canvas canvas = new Canvas(scaledBitmap);
        // The default Paint is used, with no filtering flags set.
        canvas.drawBitmap(bitmapToScale, matrix, new Paint());
        return scaledBitmap;
    }
}
