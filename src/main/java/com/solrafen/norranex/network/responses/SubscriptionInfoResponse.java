/*
 * Gson model holding the raw string found under the "response" key.
 */
package com.solrafen.norranex.network.responses;

import com.google.gson.annotations.SerializedName;

public class SubscriptionInfoResponse {

    @SerializedName("response")
    private String response;
}
