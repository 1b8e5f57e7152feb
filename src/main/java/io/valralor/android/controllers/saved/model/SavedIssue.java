package io.valralor.android.controllers.saved.model;

/**
 * One saved page row of an issue.
 */
public class SavedIssue {
    public String issueTitle;

    public SavedIssue(String issueTitle) {
        this.issueTitle = issueTitle;
    }
}
