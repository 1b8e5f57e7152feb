/*
 * Reply that carries only an HTML string for a roster.
 */
package io.valralor.android.request.model;

public class OpenRosterResponse {
    public String html;
}
