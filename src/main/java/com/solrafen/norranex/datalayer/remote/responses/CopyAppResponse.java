/*
 * Gson model of a reply whose "result" object carries an "appId"; either level may be null, so
 * callers check getResult() before reading getAppId(). The setters let code build the same shape
 * by hand.
 */
package com.solrafen.norranex.datalayer.remote.responses;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public final class CopyAppResponse {
    @Nullable
    @SerializedName("result")
    private CopyAppResult result;

    @Nullable
    public final CopyAppResult getResult() {
        return this.result;
    }

    public final void setResult(@Nullable CopyAppResult result) {
        this.result = result;
    }

    public static final class CopyAppResult {
        @Nullable
        @SerializedName("appId")
        private String appId;

        @Nullable
        public final String getAppId() {
            return this.appId;
        }

        public final void setAppId(@Nullable String appId) {
            this.appId = appId;
        }
    }
}
