/*
 * Category data that holds only the category's URL.
 */
package io.valralor.android.request.model;

public class CategoryDetails {
    public String url;
}
