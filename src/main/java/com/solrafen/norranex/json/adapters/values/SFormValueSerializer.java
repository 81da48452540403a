/*
 * Writes a whole form as an object whose data array holds each submittable field value. Each value
 * is passed to the shared Gson, so the adapter registered for its type picks its shape. The form
 * is used to look up the control behind each value, and that control decides whether the value is
 * sent.
 */
package com.solrafen.norranex.json.adapters.values;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.FormInput;
import com.solrafen.norranex.config.controls.TableSelectionControl;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;

import java.io.IOException;

public class SFormValueSerializer extends TypeAdapter<SFormValue> {

    private final UniversalForm formControl;
    private final Gson gson;

    public SFormValueSerializer(UniversalForm formControl, Gson gson) {
        this.formControl = formControl;
        this.gson = gson;
    }

    /**
     * A value is sent when it has content, or when its control is an invisible table selection,
     * which is sent even when empty.
     */
    private boolean shouldSubmitValue(SValue value, Control control) {
        return !value.isEmpty() ||
            (control instanceof TableSelectionControl && control.getControlType() == ControlType.INVISIBLE);
    }

    @Override
    public void write(JsonWriter out, SFormValue value) throws IOException {
        out.beginObject().name("data");
        out.beginArray();
        for (SValue item : value.getValues()) {
            String controlId = item.getControlId();
            Control control = formControl.getControlByControlId(controlId);
            // Values whose control is not a FormInput are skipped; this includes values with no
            // matching control, because instanceof is false for null.
            if (shouldSubmitValue(item, control) && control instanceof FormInput) {
                // Passing the runtime class makes Gson use the adapter for the concrete value type
                // rather than one for SValue.
                gson.toJson(item, item.getClass(), out);
            }
        }
        out.endArray();
        out.endObject();
    }

    @Override
    public SFormValue read(JsonReader in) throws IOException {
        return null;
    }
}
