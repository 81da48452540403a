/*
 * Sorts the raw text of a scanned QR code into a QRCodeType by prefix checks and reads the app's
 * own coupon links. getType tries the is* predicates in a fixed order and returns the first match,
 * falling back to TEXT. isCoupon and getQRCodeIdFromUrl both take the "request=" value up to the
 * first "&", URL-decode it and decrypt it with Encryptor before reading it.
 */
package com.solrafen.norranex.utils;

import android.net.MailTo;

import com.google.gson.JsonObject;
import com.solrafen.norranex.common.GlobalApplication;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public abstract class QRCodeUtils {

    /**
     * Raw static map filled once by the static block below, and any caller can read or change it.
     * Because "NOTE" is put twice, the later put wins and it ends up mapped to "Memo", not "Note".
     */
    public static final Map fieldNames = new HashMap();

    static {
        fieldNames.put("N", "Name");
        fieldNames.put("ADR", "Address");
        fieldNames.put("NOTE", "Note");
        fieldNames.put("TEL", "Phone Number");
        fieldNames.put("EMAIL", "Email Address");
        fieldNames.put("URL", "Website");
        fieldNames.put("ORG", "Company");

        fieldNames.put("SUMMARY", "Summary");
        fieldNames.put("LOCATION", "Location");
        fieldNames.put("DESCRIPTION", "Description");
        fieldNames.put("DTSTART", "Start");
        fieldNames.put("DTEND", "End");
        fieldNames.put("NOTE", "Memo");

        fieldNames.put("ltd", "Latitude");
        fieldNames.put("lng", "Longitude");
    }

    public static Map parseContent(String text) {
        return new HashMap();
    }

    public static String toString(String text) {
        return null;
    }

    public static String getFieldByName(JsonObject object, String name) {
        if (object.get(name) != null) {
            return object.get(name).getAsString();
        }
        return "";
    }

    public static boolean isYouTube(String text) {
        return text.startsWith("http://www.youtube");
    }

    public static boolean isUrl(String text) {
        return text.toLowerCase().startsWith("http://") || text.toLowerCase().startsWith("https://");
    }

    private static boolean isVCard(String text) {
        return text.startsWith("BEGIN:VCARD");
    }

    private static boolean isMeCard(String text) {
        return text.startsWith("MECARD");
    }

    public static boolean isContact(String text) {
        return isVCard(text) || isMeCard(text);
    }

    public static boolean isPhoneNumber(String text) {
        return text.toLowerCase().startsWith("tel:");
    }

    public static boolean isGeo(String text) {
        return text.startsWith("geo");
    }

    public static boolean isEvent(String text) {
        return text.startsWith("BEGIN:VEVENT");
    }

    public static boolean isCoupon(String text) {
        final String url = GlobalApplication.getInstance().getProcessorUrl();
        int index = text.indexOf(url);
        // Only text that begins with the processor URL and carries "request=" is examined. For
        // "<url>?request=abc%3D&x=1" the value "abc%3D" is cut at "&", decoded to "abc=" and
        // decrypted, and the link is a coupon when the result contains "scanCoupon".
        if (index == 0 && text.contains("request=")) {
            String[] subString = text.split("request=");
            if (subString.length > 1) {
                String params = subString[1];
                if (params.indexOf("&") > 0) {
                    params = params.split("&")[0];
                }
                String decrypted = Encryptor.decryptToString(URLDecoder.decode(params));
                if (decrypted != null && decrypted.length() != 0 && decrypted.contains("scanCoupon")) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public static String getQRCodeIdFromUrl(String text) {
        String QRCodeId = null;
        int index = text.indexOf("request=");
        if (index > 0) {
            String[] subString = text.split("request=");
            if (subString.length > 1) {
                String params = subString[1];
                if (params.indexOf("&") > 0) {
                    params = params.split("&")[0];
                }
                String decrypted = Encryptor.decryptToString(URLDecoder.decode(params));
                if (decrypted != null) {
                    // Needs exactly one "qrCodeId=" with text after it, since split drops a
                    // trailing empty part. For decrypted "a=1&qrCodeId=42&b=2" the part after it
                    // is cut at "&", giving "42". Null is returned whenever any step fails.
                    String search = "qrCodeId=";
                    String[] searchString = decrypted.split(search);
                    if (searchString.length == 2) {
                        search = searchString[1].split("&")[0];
                        QRCodeId = search;
                    }
                }
            }
        }
        return QRCodeId;
    }

    public static boolean isEmail(String text) {
        return MailTo.isMailTo(text);
    }

    /**
     * Order matters: "tel:" is tested first, and YouTube comes before the general http/https
     * check, since every YouTube match also passes isUrl. Email relies on MailTo.isMailTo, which
     * checks for a "mailto:" prefix.
     */
    public static QRCodeType getType(String text) {
        if (isPhoneNumber(text)) {
            return QRCodeType.PHONE;
        } else if (isYouTube(text)) {
            return QRCodeType.YOUTUBE;
        } else if (isUrl(text)) {
            return QRCodeType.URL;
        } else if (isGeo(text)) {
            return QRCodeType.GEO;
        } else if (isEvent(text)) {
            return QRCodeType.EVENT;
        } else if (isContact(text)) {
            return QRCodeType.CONTACT;
        } else if (isEmail(text)) {
            return QRCodeType.EMAIL;
        } else {
            return QRCodeType.TEXT;
        }
    }

    public static enum QRCodeType {
        TEXT, PHONE, GEO, EVENT, CONTACT, YOUTUBE, URL, EMAIL
    }

}
