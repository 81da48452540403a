package com.solrafen.norranex.utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

import timber.log.Timber;

/**
 * An error the server answered with as XML, e.g. "<error>Coupon expired</error>" or
 * "<error><message>Coupon expired</message></error>".
 */
public class Error {
    private final String error;

    public Error(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    /**
     * The error text is all text inside the root element, trimmed; XML that cannot be read gives
     * the raw text.
     */
    public static Error GetErrorFromXML(String xml) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            StringBuilder text = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                }
            }
            return new Error(text.toString().trim());
        } catch (Exception e) {
            Timber.e(e, "Cannot read error %s", xml);
            return new Error(xml);
        }
    }
}
