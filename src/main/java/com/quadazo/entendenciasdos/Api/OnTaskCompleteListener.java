/*
 * Declares no methods, so implementing it requires nothing.
 */
package com.quadazo.entendenciasdos.Api;

public interface OnTaskCompleteListener{
}
