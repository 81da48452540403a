package com.solrafen.norranex.application;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What the server says about the loaded app (getAppInfo): its published version and its in-app
 * purchase state.
 */
public class AppInfo {

    @Expose
    @SerializedName("version")
    private long version;

    @Expose
    @SerializedName("iap")
    private IAP iap;

    public long getVersion() {
        return version;
    }

    /**
     * @return null when the server sent no in-app purchase block
     */
    public IAP getIap() {
        return iap;
    }

    public static class IAP {

        @Expose
        @SerializedName("active")
        private boolean active;

        @Expose
        @SerializedName("trialExpired")
        private boolean trialExpired;

        public boolean isActive() {
            return active;
        }

        public boolean isTrialExpired() {
            return trialExpired;
        }
    }
}
