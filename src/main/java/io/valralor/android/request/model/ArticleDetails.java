/*
 * Serializable article data: id, title, URL, HTML body and a gallery of images.
 */
package io.valralor.android.request.model;

import java.io.Serializable;

public class ArticleDetails implements Serializable {
    public int id;
    public String title;
    public String url;
    public String html;
    public Gallery gallery;
}
