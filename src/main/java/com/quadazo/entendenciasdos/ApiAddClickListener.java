/*
 * Empty implementation of the API list adapter's add-button listener interface; it declares no
 * members.
 */
package com.quadazo.entendenciasdos;

import com.quadazo.entendenciasdos.Api.StickerPackListAdapterApi;

public final class ApiAddClickListener implements  StickerPackListAdapterApi.OnAddButtonClickedListener {
}
