/*
 * Reply that carries only an HTML string for a match.
 */
package io.valralor.android.request.model;

public class OpenMatchResponse {
    public String html;
}
