package com.solrafen.norranex.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;

/**
 * Button that stops tracking the location into the data source datasourceId; with needSubmitForm
 * the form is submitted first.
 */
public class StopTrackingButton extends NorranexButton {
    private int datasourceId = -1;
    private boolean needSubmitForm;

    public StopTrackingButton(Control control) {
        super(control);
    }

    /**
     * Reads "needSubmitForm" (1 is true).
     */
    public void fromJson(JsonObject json, Config config) {
        if (json.has("needSubmitForm")) {
            setNeedSubmitForm(json.get("needSubmitForm").getAsInt() == 1);
        }
    }

    public int getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(int datasourceId) {
        this.datasourceId = datasourceId;
    }

    public boolean isNeedSubmitForm() {
        return needSubmitForm;
    }

    public void setNeedSubmitForm(boolean needSubmitForm) {
        this.needSubmitForm = needSubmitForm;
    }
}
