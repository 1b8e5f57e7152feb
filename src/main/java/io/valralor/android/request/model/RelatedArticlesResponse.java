/*
 * Reply whose result field holds an array of ArticleDetails.
 */
package io.valralor.android.request.model;

public class RelatedArticlesResponse {
    public ArticleDetails[] result;
}
