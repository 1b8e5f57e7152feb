package io.valralor.android.controllers.saved.model;

/**
 * A saved issue as listed in My issues: its id, name and cover image.
 */
public class SavedIssueMainPage {
    public String id;
    public String title;
    public String image;

    public SavedIssueMainPage(String id, String title, String image) {
        this.id = id;
        this.title = title;
        this.image = image;
    }
}
