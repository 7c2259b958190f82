/*
 * Add-button listener for the sticker pack list adapter. It only stores the list activity it was
 * built with, as a public final field.
 */
package com.quadazo.entendenciasdos;

public final class ListActivityAddClickListener implements StickerPackListAdapter.OnAddButtonClickedListener {

    public final StickerPackListActivity activity;

    public ListActivityAddClickListener(StickerPackListActivity stickerPackListActivity) {
        this.activity = stickerPackListActivity;
    }
}
