package com.hg.doc;

/**
 * Descriptive information of a document: title, author, organization, description and time.
 */
public class DocInfo {
    public String title = "";
    public String author = "";
    public String organization = "";
    public String description = "";
    /** Creation time in milliseconds */
    public long time = System.currentTimeMillis();

    public String getAuthor() {
        return author;
    }

    public String getOrganization() {
        return organization;
    }

    public String getDescription() {
        return description;
    }

    public long getTime() {
        return time;
    }
}
