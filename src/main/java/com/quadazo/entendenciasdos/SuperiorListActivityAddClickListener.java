/*
 * Add-button listener for the sticker pack list adapter. It only stores the activity passed to its
 * constructor, in a public final field, for use by whoever handles the click.
 */
package com.quadazo.entendenciasdos;

public final class SuperiorListActivityAddClickListener implements StickerPackListAdapter.OnAddButtonClickedListener {

    public final StickerPackListActivitySuperior activity;

    public SuperiorListActivityAddClickListener(StickerPackListActivitySuperior stickerPackListActivitySuperior) {
        this.activity = stickerPackListActivitySuperior;
    }

}
