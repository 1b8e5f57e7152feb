/*
 * Search reply: whether an article was found, with article_id read into articleId.
 */
package io.valralor.android.request.model;

import com.google.gson.annotations.SerializedName;

public class ArticleSearchResult {
    public boolean found;
    @SerializedName("article_id")
    public int articleId;
}
