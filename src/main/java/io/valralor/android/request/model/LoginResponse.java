/*
 * Reply that carries a message text and a success flag.
 */
package io.valralor.android.request.model;

public class LoginResponse {
    public String message;
    public boolean success;
}
