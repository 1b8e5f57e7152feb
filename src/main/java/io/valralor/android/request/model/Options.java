/*
 * Holds feature switches from the server settings, each read from a snake_case JSON key. The boxed
 * Booleans are null when their key is absent, except the last two, which default to false.
 */
package io.valralor.android.request.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Options implements Serializable {

    @SerializedName("disable_comments")
    public Boolean disableComments;

    @SerializedName("show_article_zoom")
    public Boolean showArticleZoom;

    @SerializedName("show_search_button")
    public Boolean showSearchButton;

    @SerializedName("load_article_from_url")
    public Boolean loadArticleFromUrl;

    @SerializedName("multilanguage")
    public Boolean multilanguage;

    @SerializedName("show_select_all_topics")
    public Boolean showSelectAllTopics = false;

    @SerializedName("has_bottom")
    public Boolean has_bottom = false;
}
