/*
 * Converts a ResponseDTO and its StickersDTO list into the app's StickerPackApi and Sticker
 * objects. Remote uri strings are parsed into Uri values along the way. As a side effect, the
 * pack's url is stored in a static field.
 */
package com.quadazo.entendenciasdos.Api;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MappingDTO {
    public static class Telegram_URL {
        /**
         * Static and shared across the process. Each toStickerPackApi call overwrites it, so it
         * holds the url of the most recently mapped pack.
         */
        public static String url;
    }

    public static StickerPackApi toStickerPackApi(Context context, ResponseDTO responseDTO){
        Telegram_URL.url = responseDTO.getTlgUrl();
        boolean isAnimated = false;
        // Only the value 1 counts as animated; every other value maps to false.
        if(responseDTO.getAnimated()==1){
            isAnimated = true;
        }
        String trayUri = responseDTO.getTrayImageUri();
        Uri trayUriParsed = null;
        if(trayUri != null){
            trayUriParsed = Uri.parse(trayUri);
        }
        // A missing tray uri passes null both as the string and as the Uri.
        return new StickerPackApi(responseDTO.getIdentifier(),responseDTO.getName(),responseDTO.getPublisher(),responseDTO.getDestacado(),responseDTO.getTlgUrl(),trayUriParsed, trayUri,toStickerList(responseDTO.getStickers()), context,true,isAnimated);
    }

    public static List<Sticker> toStickerList(List<StickersDTO> stickers){
        List<Sticker> stickerList = new ArrayList<>();
        // A null list yields an empty list rather than null.
        if(stickers!=null){
            for (StickersDTO stickerDto : stickers
            ) {
                String stickerUri = stickerDto.getUri();
                Uri stickerUriParsed = null;
                if(stickerUri!=null){
                    stickerUriParsed = Uri.parse(stickerUri);
                }
                // sizeLocal starts at 0. The remote uri is kept both as a string and as a parsed
                // Uri, which is null when the string is null.
                Sticker sticker = new Sticker(stickerDto.getEmojis(),stickerDto.getImageFileName(),stickerDto.getSize(),0,stickerUri,stickerUriParsed);
                stickerList.add(sticker);
            }
        }
        return stickerList;
    }
}
