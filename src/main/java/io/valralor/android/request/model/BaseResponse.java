/*
 * Minimal server reply that carries only a message text.
 */
package io.valralor.android.request.model;

public class BaseResponse {
    public String message;
}
