/*
 * Feeds RSS a small RSS 2.0 document as a byte stream and checks the channel title and the fields
 * of both items. The input covers an escaped description, a CDATA description and an item without
 * a link.
 */
package com.solrafen.norranex.rssfeeds;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** The RSS reader's parsing of a feed into the items its list shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSSTest {

    @Test
    public void readsTheItemsOfTheChannelWithEscapedAndCdataDescriptions() throws Exception {
        String feed = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
                + "<link>https://example.com/</link>"
                + "<item><title>First</title><link>https://example.com/1</link>"
                + "<description>&lt;b&gt;bold&lt;/b&gt;</description><pubDate>Mon, 01 Jan 2024</pubDate></item>"
                + "<item><title>Second</title><description><![CDATA[<img src=\"a.png\"/>]]></description></item>"
                + "</channel></rss>";
        RSS rss = new RSS();
        // parse reads an InputStream, so the feed is encoded as UTF-8 bytes for it.
        rss.parse(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)));

        assertEquals("News", rss.getChannel().getTitle());
        RssItem[] items = rss.getChannel().getItems();
        assertEquals(2, items.length);
        assertEquals("https://example.com/1", items[0].getLink());
        // Entities are decoded, so the escaped markup reads back as real tags.
        assertEquals("<b>bold</b>", items[0].getDescription());
        assertEquals("Mon, 01 Jan 2024", items[0].getPubDate());
        // The second item has no link element, and its link reads back as an empty string, not
        // null.
        assertEquals("", items[1].getLink());
        // CDATA content comes back exactly as written.
        assertEquals("<img src=\"a.png\"/>", items[1].getDescription());
    }
}
