/*
 * Template for read-only Gson adapters of NorranexButton subclasses. read creates the control
 * through createControl, loops over the object's keys, sets the common fields itself and passes
 * every other key to readControl. Subclasses supply the instance and their extra keys, and use the
 * shared Gson through getGson for nested values such as frames. Keys that neither side handles are
 * skipped, and write emits nothing.
 */
package com.solrafen.norranex.json.adapters.config.controls;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.controls.NorranexFrame;

import java.io.IOException;

public abstract class BaseControlTypeAdapter<CONTROL extends NorranexButton> extends TypeAdapter<CONTROL> {
    private static final String NAME_CTRL_GROUP_ID = "ctrlGroupId";
    private static final String NAME_CONTROL_TYPE = "controlType";
    private static final String NAME_TABLE_INPUT_ID = "tableInputId";
    private static final String NAME_IMAGE_URL = "imageUrl";
    private static final String NAME_PDF_FRAME = "pdfFrame";
    private static final String NAME_CONTROL_ID = "controlId";
    private static final String NAME_AUTO_MOVE_OTHER_CONTROL = "autoMoveOtherControlToFillSpace";
    private static final String NAME_FRAME = "frame";
    /**
     * Shared Gson for nested types; subclasses reach it through getGson.
     */
    private final Gson gson;

    public BaseControlTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public CONTROL read(JsonReader in) throws IOException {
        // A JSON null returns null without calling createControl.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // The control exists before any key is read, so setters run in JSON key order and a
        // repeated key overwrites its earlier value.
        CONTROL control = createControl();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case NAME_CONTROL_ID:
                    control.setControlId((in.nextString()));
                    break;
                case NAME_FRAME:
                    // Both frame and pdfFrame are decoded through Gson into a NorranexFrame.
                    control.setFrame(getGson().fromJson(in, NorranexFrame.class));
                    break;
                case NAME_CTRL_GROUP_ID:
                    control.setCtrlGroupId(in.nextString());
                    break;
                case NAME_CONTROL_TYPE:
                    control.setControlTypeConfig(in.nextString());
                    break;
                case NAME_AUTO_MOVE_OTHER_CONTROL:
                    // This long JSON key feeds setAutoMoveIfHidden.
                    control.setAutoMoveIfHidden(getGson().fromJson(in, boolean.class));
                    break;
                case NAME_TABLE_INPUT_ID:
                    control.setTableInputId(in.nextString());
                    break;
                case NAME_IMAGE_URL:
                    control.setImageUrl(in.nextString());
                    break;
                case NAME_PDF_FRAME:
                    control.setPdfFrame(getGson().fromJson(in, NorranexFrame.class));
                    break;
                default:
                    // Subclass hook: it has to consume the value when it returns true and leave it
                    // unread when it returns false. Otherwise the next nextName call finds the
                    // reader out of step.
                    if (!readControl(name, in, control)) {
                        in.skipValue();
                    }
                    break;
            }
        }
        in.endObject();
        return control;
    }

    /**
     * Called once per non-null read to supply the empty control.
     */
    protected abstract CONTROL createControl();

    /**
     * Reports whether the subclass handled the key; it is reached only for keys the base switch
     * does not match.
     */
    protected abstract boolean readControl(String name, JsonReader in, CONTROL control) throws IOException;

    protected Gson getGson() {
        return gson;
    }

    @Override
    public void write(JsonWriter out, CONTROL value) {
        //Reading only need
    }
}
