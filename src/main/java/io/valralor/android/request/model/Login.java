/*
 * Login data: message, token, names and email; SerializedName maps the snake_case name fields.
 */
package io.valralor.android.request.model;

import com.google.gson.annotations.SerializedName;

public class Login {
    public String message;
    public String token;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    public String email;
}
