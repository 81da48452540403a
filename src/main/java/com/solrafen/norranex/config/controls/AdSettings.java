package com.solrafen.norranex.config.controls;

import java.io.Serializable;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Banner ad shown with a control.
 */
public class AdSettings implements Serializable {
    private boolean showFixedBannerAd;
    private String fixedPosition = "top";
    private String adUnitId = "";

    /**
     * Reads the ad keys of a control or tab. The banner is shown only when "showFixedBannerAd" is
     * 1 and an ad unit id is given. Never returns null.
     */
    public static AdSettings parse(JsonObject json) {
        AdSettings settings = new AdSettings();
        JsonElement unitId = json.get("adUnitId");
        if (unitId != null && !unitId.isJsonNull()) {
            settings.adUnitId = unitId.getAsString();
        }
        JsonElement show = json.get("showFixedBannerAd");
        settings.showFixedBannerAd = show != null && !show.isJsonNull() && "1".equals(show.getAsString())
                && !settings.adUnitId.isEmpty();
        JsonElement position = json.get("fixedBannerAdPosition");
        if (position != null && !position.isJsonNull()) {
            settings.fixedPosition = position.getAsString();
        }
        return settings;
    }

    public boolean isShowFixedBannerAd() {
        return showFixedBannerAd;
    }

    public String getFixedPosition() {
        return fixedPosition;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
