/*
 * Holds an online pack for display: the constructor keeps name, publisher, trayImageUri and the
 * sticker list, and getStickers returns that same list object, so a caller's later changes to it
 * show through.
 */
package com.quadazo.entendenciasdos.Api;

import android.content.Context;
import android.net.Uri;

import java.util.List;

/**
 * An online pack as StickerPackDetailsActivityApi shows it: name, publisher, tray icon and the
 * stickers, whose images are at their URLs.
 */
public class StickerPackApi {
    public final String name;
    public final String publisher;
    public final Uri trayImageUri;
    /**
     * StickerPackDetailsActivityApi calls size() and get() on this list directly, so a null list
     * given to the constructor fails there.
     */
    private final List<Sticker> stickers;

    public StickerPackApi(String identifier, String name, String publisher, String destacado, String tlgUrl,
                          Uri trayImageUri, String trayImageFile, List<Sticker> stickers, Context context,
                          boolean online, boolean animatedStickerPack) {
        this.name = name;
        this.publisher = publisher;
        this.trayImageUri = trayImageUri;
        this.stickers = stickers;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }
}
