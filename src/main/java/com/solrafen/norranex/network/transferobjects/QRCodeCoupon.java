package com.solrafen.norranex.network.transferobjects;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * A coupon QR code as the scanCoupon command returns it: how often it was scanned, how many scans
 * unlock it, and whether it was redeemed ("1").
 */
public class QRCodeCoupon {
    @SerializedName("content")
    private String content;
    @SerializedName("decodedContent")
    private String decodedContent;
    @SerializedName("tag")
    private String tag;
    @SerializedName("redeemed")
    private String redeemed;
    @SerializedName("scanCount")
    private int scanCount;
    @SerializedName("scansToUnlock")
    private int scansToUnlock;

    /**
     * Reads the answer of scanCoupon, either the coupon object itself or {"coupon": {...}}.
     * Returns null for a blank or unreadable answer.
     */
    public static QRCodeCoupon getCouponFromString(String json) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            JsonElement root = new JsonParser().parse(json);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonObject object = root.getAsJsonObject();
            if (object.has("coupon") && object.get("coupon").isJsonObject()) {
                object = object.getAsJsonObject("coupon");
            }
            return new Gson().fromJson(object, QRCodeCoupon.class);
        } catch (JsonParseException | IllegalStateException e) {
            Timber.e(e, "coupon: %s", json);
            return null;
        }
    }

    public String getContent() {
        return content;
    }

    public String getDecodedContent() {
        return decodedContent;
    }

    public String getTag() {
        return tag;
    }

    public String getRedeemed() {
        return redeemed;
    }

    public int getScanCount() {
        return scanCount;
    }

    public int getScansToUnlock() {
        return scansToUnlock;
    }
}
