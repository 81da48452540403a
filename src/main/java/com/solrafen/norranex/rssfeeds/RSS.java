/*
 * Reads an RSS stream with a pull parser into a Channel of title, link, description and items. The
 * loop tracks whether it is inside a channel and which item is being built. Elements under an open
 * item fill that item, elements right under the channel fill the channel, and an item joins the
 * list at its end tag. Parsing stops at the first closing channel tag. The result replaces the
 * held channel only after the whole stream is read, so a parse that throws leaves the previous
 * channel in place.
 */
package com.solrafen.norranex.rssfeeds;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An RSS 2.0 document: parse reads the first channel and its items.
 */
public class RSS {

    /**
     * Empty until a parse succeeds, so getChannel never returns null.
     */
    private Channel channel = new Channel();

    public Channel getChannel() {
        return channel;
    }

    public void parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, prefixed names come back whole, so an element such as atom:link
        // does not match "link".
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);

        Channel result = new Channel();
        List<RssItem> items = new ArrayList<>();
        RssItem item = null;
        boolean inChannel = false;

        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("channel".equals(name)) {
                    inChannel = true;
                } else if ("item".equals(name) && inChannel) {
                    item = new RssItem();
                } else if (item != null) {
                    switch (name) {
                        case "title":
                            // readText leaves the parser on the element's end tag, so the next
                            // call to next moves past it.
                            item.setTitle(readText(parser));
                            break;
                        case "link":
                            item.setLink(readText(parser));
                            break;
                        case "description":
                            item.setDescription(readText(parser));
                            break;
                        case "pubDate":
                            item.setPubDate(readText(parser));
                            break;
                        default:
                            break;
                    }
                } else if (inChannel && parser.getDepth() == 3) {
                    // Elements right under <rss><channel> describe the channel itself.
                    switch (name) {
                        case "title":
                            result.title = readText(parser);
                            break;
                        case "link":
                            result.link = readText(parser);
                            break;
                        case "description":
                            result.description = readText(parser);
                            break;
                        default:
                            break;
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                String name = parser.getName();
                if ("item".equals(name) && item != null) {
                    items.add(item);
                    item = null;
                } else if ("channel".equals(name)) {
                    // Anything after the first channel, including a second channel, is ignored.
                    break;
                }
            }
            event = parser.next();
        }
        result.items = items.toArray(new RssItem[0]);
        channel = result;
    }

    /**
     * The trimmed text of the current element (CDATA included), leaving the parser on its end tag.
     */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        // nextText throws if the element contains child elements, and that aborts the whole parse.
        String text = parser.nextText();
        return text == null ? "" : text.trim();
    }

    public static class Channel {
        private String title = "";
        private String link = "";
        private String description = "";
        private RssItem[] items = new RssItem[0];

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }

        public String getDescription() {
            return description;
        }

        public RssItem[] getItems() {
            return items;
        }
    }
}
