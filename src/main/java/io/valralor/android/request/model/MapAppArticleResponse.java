/*
 * Response type with no fields; Gson ignores any fields the reply carries.
 */
package io.valralor.android.request.model;

public class MapAppArticleResponse {
}
