package io.valralor.android.controllers.issues.model;

import java.io.Serializable;
import java.util.List;

/**
 * getIssue/{id}: the issue and its pages, or a message when it cannot be shown.
 */
public class IssueResponse implements Serializable {
    public String message;
    public Issue issue;
    public List<Page> pages;

    public static class Issue implements Serializable {
        public String id;
        public String name;
    }

    public static class Page implements Serializable {
        public String id;
        public Media media;
    }

    public static class Media implements Serializable {
        public String png;
        public String svg;
        public String thumb;
        public String html_png;
        public String html;
    }
}
