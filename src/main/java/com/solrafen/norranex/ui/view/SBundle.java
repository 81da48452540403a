package com.solrafen.norranex.ui.view;

import android.content.Intent;
import android.os.Bundle;

/**
 * What a view hands to ActivityResultBus before it starts an activity for a result: the id of the
 * control that asked, extras the view wants back with the result (bundle), and, once the activity
 * returns, its result code and data.
 */
public class SBundle {

    private final String controlId;
    private Bundle bundle = new Bundle();
    private Integer resultCode;
    private Intent data;

    public SBundle(String controlId) {
        this.controlId = controlId;
    }

    public String getControlId() {
        return controlId;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * @return the activity's result code, null while the activity has not returned
     */
    public Integer getResultCode() {
        return resultCode;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }

    public Intent getData() {
        return data;
    }

    public void setData(Intent data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "SBundle{controlId=" + controlId + ", resultCode=" + resultCode + ", bundle=" + bundle
                + ", data=" + data + "}";
    }
}
