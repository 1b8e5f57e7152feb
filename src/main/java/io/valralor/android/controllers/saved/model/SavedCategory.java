package io.valralor.android.controllers.saved.model;

/**
 * A category saved from a scanned QR code.
 */
public class SavedCategory {
    public String title;
    public String url;
    public String featuredImage;

    public SavedCategory(String title, String url, String featuredImage) {
        this.title = title;
        this.url = url;
        this.featuredImage = featuredImage;
    }
}
