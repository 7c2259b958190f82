/*
 * Rejects a sticker pack by throwing IllegalStateException at the first broken rule. The rules are
 * checked in a fixed order: the required text fields, then the sticker count, then each sticker's
 * byte size and emoji count in list order. The size limit depends on whether the pack is marked
 * animated. The size compared is the one already stored on each sticker, not one measured here.
 */
package com.quadazo.entendenciasdos;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * Checks a loaded pack against the rules WhatsApp applies, using the sizes StickerPackLoader set.
 */
class StickerPackValidator {
    private static final int STICKER_SIZE_MIN = 3;
    private static final int STICKER_SIZE_MAX = 30;
    private static final long STATIC_STICKER_FILE_LIMIT_KB = 100;
    private static final long ANIMATED_STICKER_FILE_LIMIT_KB = 500;
    private static final int EMOJI_MAX = 3;

    /**
     * @throws IllegalStateException naming the pack and the first rule it breaks.
     */
    static void validateStickerPack(@NonNull Context context, @NonNull StickerPack stickerPack) throws IllegalStateException {
        if (TextUtils.isEmpty(stickerPack.identifier)) {
            throw new IllegalStateException("sticker pack identifier is empty, pack: " + stickerPack.name);
        }
        if (TextUtils.isEmpty(stickerPack.name)) {
            throw new IllegalStateException("sticker pack name is empty, sticker pack identifier: " + stickerPack.identifier);
        }
        if (TextUtils.isEmpty(stickerPack.publisher)) {
            throw new IllegalStateException("sticker pack publisher is empty, sticker pack identifier: " + stickerPack.identifier);
        }
        if (TextUtils.isEmpty(stickerPack.trayImageFile)) {
            throw new IllegalStateException("sticker pack tray image file is empty, sticker pack identifier: " + stickerPack.identifier);
        }
        // A null sticker list counts as zero, so it fails the 3 to 30 range check below before the
        // loop could dereference it.
        int count = stickerPack.getStickers() == null ? 0 : stickerPack.getStickers().size();
        if (count < STICKER_SIZE_MIN || count > STICKER_SIZE_MAX) {
            throw new IllegalStateException("sticker pack sticker count should be between 3 to 30 inclusive, it currently has " + count + ", sticker pack identifier: " + stickerPack.identifier);
        }
        // Limits are in KB but compared against bytes. A static sticker may be up to 100 × 1024 =
        // 102400 bytes, so 102401 fails, and an animated one may reach 512000.
        long limitKb = stickerPack.animatedStickerPack ? ANIMATED_STICKER_FILE_LIMIT_KB : STATIC_STICKER_FILE_LIMIT_KB;
        for (Sticker sticker : stickerPack.getStickers()) {
            if (sticker.size > limitKb * 1024) {
                throw new IllegalStateException("sticker should be less than " + limitKb + "KB, current file is " + sticker.size + " bytes, sticker pack identifier: " + stickerPack.identifier + ", filename: " + sticker.imageFileName);
            }
            // A null emoji list passes; only more than three emojis fail.
            if (sticker.emojis != null && sticker.emojis.size() > EMOJI_MAX) {
                throw new IllegalStateException("emoji count exceed limit, sticker pack identifier: " + stickerPack.identifier + ", filename: " + sticker.imageFileName);
            }
        }
    }
}
