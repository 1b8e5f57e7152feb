/*
 * Gson maps the reply's trigger_cart field to triggerCart, and message by its own name.
 */
package io.valralor.android.request.model;

import com.google.gson.annotations.SerializedName;

public class AddToCartResponse {
    @SerializedName("trigger_cart")
    public String triggerCart;
    public String message;
}
