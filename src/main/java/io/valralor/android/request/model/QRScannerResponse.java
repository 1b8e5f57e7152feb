/*
 * QR scan reply: URL, message and MenuType, with featured_image read into featuredImage.
 */
package io.valralor.android.request.model;

import com.google.gson.annotations.SerializedName;

public class QRScannerResponse {
    public String url;
    public String message;
    public MenuType type;
    @SerializedName("featured_image")
    public String featuredImage;
}
