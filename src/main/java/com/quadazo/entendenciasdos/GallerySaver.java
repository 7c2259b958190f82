/*
 * Declares an empty public class in the app package, with no members.
 */
package com.quadazo.entendenciasdos;

public class GallerySaver {
}
