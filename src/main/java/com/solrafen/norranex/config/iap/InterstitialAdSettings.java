/*
 * Holds interstitial ad settings that Gson fills through the @SerializedName keys: an ad unit id,
 * an optional random bound and three flags for the screens on which ads may show.
 */
package com.solrafen.norranex.config.iap;

import com.google.gson.annotations.SerializedName;

public class InterstitialAdSettings {

    /**
     * Boxed so that a missing JSON key stays null rather than 0, which lets getRandomBound tell
     * the two apart.
     */
    @SerializedName("randomBound")
    private Integer randomBound;

    @SerializedName("adUnitId")
    private String adUnitId;

    /**
     * Primitive flags keep false when their key is absent from the JSON.
     */
    @SerializedName("showAdsOnCustomButtonViews")
    private boolean showAdsOnCustomButtonViews;

    @SerializedName("showAdsOnDetailViews")
    private boolean showAdsOnDetailViews;

    @SerializedName("showAdsOnTabs")
    private boolean showAdsOnTabs;

    public String getAdUnitId() {
        return adUnitId;
    }

    /*
    * Returns 0 when no bound is configured.
    * */
    public int getRandomBound() {
        return randomBound == null ? 0 : randomBound;
    }

    public boolean isShowAdsOnCustomButtonViews() {
        return showAdsOnCustomButtonViews;
    }

    public boolean isShowAdsOnDetailViews() {
        return showAdsOnDetailViews;
    }

    public boolean isShowAdsOnTabs() {
        return showAdsOnTabs;
    }
}
