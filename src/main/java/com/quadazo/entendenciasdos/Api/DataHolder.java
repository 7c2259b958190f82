/*
 * Single-constant enum, so instance is one shared object holding no state.
 */
package com.quadazo.entendenciasdos.Api;

public enum DataHolder {
    instance;
}
