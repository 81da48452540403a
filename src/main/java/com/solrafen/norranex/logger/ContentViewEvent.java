package com.solrafen.norranex.logger;

/**
 * The user opened a piece of content; the content type names what was opened.
 */
public class ContentViewEvent extends KitEvent {

    public ContentViewEvent() {
        super("content_view");
    }

    public ContentViewEvent putContentType(String contentType) {
        putAttribute("content_type", contentType);
        return this;
    }
}
