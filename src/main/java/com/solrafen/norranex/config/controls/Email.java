/*
 * Serializable holder for an email entry with a business id, id and address, each defaulting to an
 * empty string; getJson writes them to an org.json object under the same three keys.
 */
package com.solrafen.norranex.config.controls;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Email implements Serializable {

    private static final long serialVersionUID = 1956260379303052865L;

    private String businessId = "";
    private String id = "";
    private String email = "";

    public String getBusinessId() {
        return businessId;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public JSONObject getJson() {
        JSONObject j = new JSONObject();
        // org.json's put declares JSONException; if it is thrown, the error is logged and the
        // object is returned with whatever keys were added before it.
        try {
            j.put("businessId", getBusinessId());
            j.put("id", getId());
            j.put("email", getEmail());
        } catch (JSONException e) {
            Timber.e(e);
        }
        return j;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

}
