/*
 * Callback taking a path or url string plus a File.
 */
package com.quadazo.entendenciasdos.Api;

import java.io.File;

public interface OnImageDownloadTaskComplite {
    void onImageDownloaded(String filePath, File directory);
}
