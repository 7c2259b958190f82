/*
 * Copies one bundled asset into a file on a background thread, then reports the result to a
 * listener on the main thread. The caller sets the fields before calling execute(). doInBackground
 * returns the written path, or an empty string on any failure. onPostExecute passes that string
 * and the target directory on to the listener.
 */
package com.quadazo.entendenciasdos.Api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DownloadStickerPackImage extends AsyncTask<Void, Void, String> {
    String fileName;
    File directory;
    Context context;
    String assetPath;
    OnImageDownloadTaskComplite listener;
    @Override
    public String doInBackground(Void... aVoid) {
        // The file name is joined to the directory's absolute path. For example, "sticker.webp"
        // becomes "<dir>/sticker.webp".
        String filePath = directory.getAbsolutePath() + File.separator +fileName;
        Log.e("STKDEV : ", filePath);

        try (InputStream in = context.getAssets().open(assetPath);
             FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {

            int bufferSize = 1024;
            byte[] tempBuffer = new byte[bufferSize];

            int read = 0;

            // read returns -1 only at end of stream, and returns fewer than 1024 bytes on the last
            // chunk. That is why only read bytes are written.
            while ((read = in.read(tempBuffer)) != -1) {
                fileOutputStream.write(tempBuffer, 0, read);
            }
            fileOutputStream.flush();

        }catch (Exception e){
            Log.e("tag", String.valueOf(e));
            // The listener is still called after a failure, receiving the empty string instead of
            // a path.
            return "";
        }
        return filePath;
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        listener.onImageDownloaded(s,directory);
    }
}
