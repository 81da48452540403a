package com.solrafen.norranex.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the login, signup and user update commands: "data" is the user.
 */
public class UserLoginResponse {

    @SerializedName("data")
    private NorranexUser data;

    public NorranexUser getData() {
        return data;
    }
}
