/*
 * Holds one parsed item; its setters are package-private, so code outside this package can only
 * read it. Equality and hash cover all four fields, so two items with the same text compare equal.
 */
package com.solrafen.norranex.rssfeeds;

import java.io.Serializable;

/**
 * One item of an RSS channel. Missing elements read as empty strings.
 */
public class RssItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The fields start empty, and in RSS they are set only from readText, which never returns
     * null; equals and hashCode call methods on them directly.
     */
    private String title = "";
    private String link = "";
    private String description = "";
    private String pubDate = "";

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public String getPubDate() {
        return pubDate;
    }

    void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes means a subclass instance never equals a plain RssItem.
        if (o == null || getClass() != o.getClass()) return false;
        RssItem that = (RssItem) o;
        return title.equals(that.title) && link.equals(that.link)
                && description.equals(that.description) && pubDate.equals(that.pubDate);
    }

    @Override
    public int hashCode() {
        int result = title.hashCode();
        result = 31 * result + link.hashCode();
        result = 31 * result + description.hashCode();
        result = 31 * result + pubDate.hashCode();
        return result;
    }
}
