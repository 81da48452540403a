/*
 * Package-private base for form-input control adapters. It adds the required flag, parameter name
 * and auto-fill flag to the common keys, while subclasses still provide createControl.
 */
package com.solrafen.norranex.json.adapters.config.controls;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.solrafen.norranex.config.controls.FormInput;

import java.io.IOException;

abstract class FormInputTypeAdapter<CONTROL extends FormInput> extends BaseControlTypeAdapter<CONTROL> {
    private static final String NAME_REQUIRED = "required";
    private static final String NAME_PARAMETER_NAME = "parameterName";
    private static final String NAME_ENABLE_AUTO_FILL = "enableAutoFill";

    FormInputTypeAdapter(Gson gson) {
        super(gson);
    }

    @Override
    protected boolean readControl(String name, JsonReader in, CONTROL control) throws IOException {
        switch (name) {
            case NAME_REQUIRED:
                // Both flags go through Gson's boolean handling, which also accepts a quoted
                // "true" or "false".
                control.setRequired(getGson().fromJson(in, boolean.class));
                break;
            case NAME_PARAMETER_NAME:
                control.setParameterName(in.nextString());
                break;
            case NAME_ENABLE_AUTO_FILL:
                control.setEnableAutoFill(getGson().fromJson(in, boolean.class));
                break;
            // Any other key returns false, sending it back to the base adapter, which skips the
            // value.
            default:
                return false;
        }
        return true;
    }
}
