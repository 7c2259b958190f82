package com.quadazo.entendenciasdos.Api;

import java.io.File;

public class FilesUtils {

    /**
     * Returns the name of the first file whose name contains ".json", with every ".json" removed
     * ("stickers.json" becomes "stickers"), or null if none match or the folder can't be listed.
     * File.listFiles does not guarantee any order.
     */
    public static String findJsonFileName(String directoryPath){

        String fileNameFromDirectory = null;
        File root = new File(directoryPath);
        File[] files = root.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if(f.getName().contains(".json")){
                fileNameFromDirectory =  f.getName();
                fileNameFromDirectory = fileNameFromDirectory.replace(".json", "");
                break;
            }
        }
        return fileNameFromDirectory;


    }
}
