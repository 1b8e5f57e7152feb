/*
 * Serializable list of gallery images; each has a caption and its image_url, read into imageUrl.
 */
package io.valralor.android.request.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Gallery implements Serializable {
    public List<Image> images;

    public static class Image implements Serializable {
        @SerializedName("image_url")
        public String imageUrl;
        public String caption;
    }
}
