/*
 * The kinds of menu entry, from URLs and HTML pages to built-in screens such as settings and the
 * QR scanner.
 */
package io.valralor.android.request.model;

public enum MenuType {
    url,
    html,
    home,
    settings,
    about,
    my_content,
    user,
    privacy,
    podcasts,
    podcast_history,
    qr_scanner,
    vip,
    my_issues,
    my_categories;

}
