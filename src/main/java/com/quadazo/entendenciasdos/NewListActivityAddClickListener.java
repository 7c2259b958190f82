/*
 * Add-button listener for the sticker pack list adapter. It only keeps a public final reference to
 * the newer list activity passed to its constructor.
 */
package com.quadazo.entendenciasdos;

public final class NewListActivityAddClickListener implements StickerPackListAdapter.OnAddButtonClickedListener {

    public final StickerPackListActivityNew activity;

    public NewListActivityAddClickListener(StickerPackListActivityNew stickerPackListActivityNew) {
        this.activity = stickerPackListActivityNew;
    }

}
