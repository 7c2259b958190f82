/*
 * Fetches a sticker image through Glide and copies Glide's downloaded file into an app-private
 * folder. The resulting File is handed to an OnImageDownloadTaskComplite listener.
 * loadStickerImage starts the request. When the resource is ready, it posts a task to the main
 * looper that calls copyStickerToTemp and then the listener. On a failed load, only a log line is
 * written and the listener is not called.
 */
package com.quadazo.entendenciasdos.Api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DownloadStickerPackOnline {

    public static File copyStickerToTemp(Context context, File file) {
        // getDir creates the private "TempAllSticker" directory if it does not exist yet, so no
        // separate mkdirs call is needed.
        File tempDir = context.getDir("TempAllSticker", Context.MODE_PRIVATE);
        // The source name keeps its own extension and gains ".webp". For example, a source named
        // "x" becomes "TempAllSticker/x.webp".
        File fileWebp = new File(tempDir.getAbsolutePath() + File.separator + file.getName() + ".webp");

        Log.e("DownloaderFiles", "Copy: "+ file);

        try (FileInputStream in = new FileInputStream(file); FileOutputStream out = new FileOutputStream(fileWebp)) {
            FileChannel inChannel = in.getChannel();
            FileChannel outChannel = out.getChannel();
            // One channel transfer copies the file's bytes from position 0 up to its current size.
            // Both streams are closed by the try-with-resources.
            inChannel.transferTo(0, inChannel.size(), outChannel);

        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("STKDEV_Downloader : ", String.valueOf(ex));
        }

        // The File is returned even when an IOException was caught, so the caller cannot tell from
        // it whether the copy succeeded.
        return fileWebp;
    }

    public static void loadStickerImage(Context context, String imageUrl, OnImageDownloadTaskComplite listener) {
        // download() asks Glide for a local File rather than a decoded image. submit() starts the
        // request without binding it to a view.
        Glide.with(context)
                .download(imageUrl)
                .listener(
                        new RequestListener<File>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                Log.e("STKDEV_Downloader : ", String.valueOf(e));
                                // Returning false keeps Glide's normal failure handling; the
                                // listener here only logs.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                // Posting to the main looper makes the copy and the listener
                                // callback both run on the main thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        File saved = copyStickerToTemp(context, resource);

                                        // The image url is passed as the first argument and the
                                        // copied temp File as the second.
                                        listener.onImageDownloaded(imageUrl, saved);
                                    }
                                });

                                return false;
                            }
                        }
                ).submit();
    }
}
