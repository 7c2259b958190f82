/*
 * Builds sticker packs with pack() and hands them to StickerPackValidator.validateStickerPack. A
 * pack within the limits must pass, and each fault must throw an IllegalStateException whose
 * message names both the fault and the pack.
 */
package com.quadazo.entendenciasdos;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerPackValidatorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every sticker gets the same size and the same emoji list, and its file name is its index, so
     * count 3 gives 0.webp, 1.webp and 2.webp.
     */
    private static StickerPack pack(String identifier, String name, String publisher, String tray, boolean animated, int count, long size, String... emojis) {
        StickerPack pack = new StickerPack(identifier, name, publisher, tray, "", "", "", "", "1", false, animated);
        List<Sticker> stickers = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Sticker sticker = new Sticker(i + ".webp", Arrays.asList(emojis));
            sticker.setSize(size);
            stickers.add(sticker);
        }
        pack.setStickers(stickers);
        return pack;
    }

    private void assertFault(StickerPack pack, String fault) {
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> StickerPackValidator.validateStickerPack(context, pack));
        // The message is also the failure text, so a mismatch shows what the validator actually
        // said.
        assertTrue(e.getMessage(), e.getMessage().contains(fault) && e.getMessage().contains("p1"));
    }

    @Test
    public void acceptsPacksWithinLimits() {
        // 100 * 1024 = 102400 bytes, exactly the static limit, passes with three emojis; the next
        // line passes 512000 bytes for 30 animated stickers with no emoji.
        StickerPackValidator.validateStickerPack(context, pack("p1", "n", "QuadaZo", "t.png", false, 3, 100 * 1024, "a", "b", "c"));
        StickerPackValidator.validateStickerPack(context, pack("p1", "n", "QuadaZo", "t.png", true, 30, 500 * 1024));
    }

    @Test
    public void rejectsEmptyFields() {
        // With the identifier empty, p1 moves to the name so the message can still contain p1, as
        // assertFault requires.
        assertFault(pack("", "p1", "QuadaZo", "t.png", false, 3, 1), "identifier is empty");
        assertFault(pack("p1", "", "QuadaZo", "t.png", false, 3, 1), "name is empty");
        assertFault(pack("p1", "n", "", "t.png", false, 3, 1), "publisher is empty");
        assertFault(pack("p1", "n", "QuadaZo", "", false, 3, 1), "tray image file is empty");
    }

    @Test
    public void rejectsStickerCountSizeAndEmojiFaults() {
        // 2 and 31 stickers both fail while 3 and 30 pass, so the accepted count runs from 3 to
        // 30.
        assertFault(pack("p1", "n", "QuadaZo", "t.png", false, 2, 1), "it currently has 2");
        assertFault(pack("p1", "n", "QuadaZo", "t.png", false, 31, 1), "it currently has 31");
        // One byte over each limit fails: 102401 bytes for a static sticker, 512001 for an
        // animated one.
        assertFault(pack("p1", "n", "QuadaZo", "t.png", false, 3, 100 * 1024 + 1), "less than 100KB");
        assertFault(pack("p1", "n", "QuadaZo", "t.png", true, 3, 500 * 1024 + 1), "less than 500KB");
        // Four emojis on a sticker fail where three passed.
        assertFault(pack("p1", "n", "QuadaZo", "t.png", false, 3, 1, "a", "b", "c", "d"), "emoji count exceed limit");
    }
}
