/*
 * Serializable holder for a phone entry's id, business id, number and type, all starting as empty
 * strings; getJson writes the four values into an org.json object under keys of the same names.
 */
package com.solrafen.norranex.config.controls;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Phone implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * class changes.
     */
    private static final long serialVersionUID = 3145571478584560005L;
    private String id, businessId, number, type;

    public Phone() {
        id = "";
        businessId = "";
        number = "";
        type = "";
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getId() {
        return id;
    }

    public JSONObject getJson() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("businessId", getBusinessId());
            ob.put("id", getId());
            ob.put("number", getNumber());
            ob.put("type", getType());

        } catch (JSONException e) {
            // A JSONException is logged through Timber and the object is still returned, holding
            // whatever keys were written before the failure.
            Timber.e(e);
        }
        return ob;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(String type) {
        this.type = type;
    }
}
