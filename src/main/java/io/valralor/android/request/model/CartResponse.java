/*
 * Cart reply that carries a message and an HTML string.
 */
package io.valralor.android.request.model;

public class CartResponse {
    public String message;
    public String html;
}
