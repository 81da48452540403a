/*
 * Reads the JSON members specific to a multiple-photo form control into a MultiplePhotoInput, and
 * hands every other member name to the FormInputTypeAdapter base, which also supplies the Gson
 * instance used for the nested values.
 */
package com.solrafen.norranex.json.adapters.config.controls;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.solrafen.norranex.config.controls.MultiplePhotoInput;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MultiplePhotoInputTypeAdapter extends FormInputTypeAdapter<MultiplePhotoInput> {

    public static final String NAME_RESOLUTION = "resolution";
    private static final String NAME_ALLOWED_IMAGE_SOURCE = "allowedImageSource";
    private static final String NAME_ALLOW_MEMOS = "allowMemos";
    private static final String NAME_DEFAULT_VALUES = "defaultValues";
    private static final String NAME_PERMISSIONS = "permissions";


    public MultiplePhotoInputTypeAdapter(Gson gson) {
        super(gson);
    }

    @Override
    protected MultiplePhotoInput createControl() {
        return new MultiplePhotoInput();
    }

    @Override
    protected boolean readControl(String name, JsonReader jsonReader, MultiplePhotoInput control) throws IOException {
        // Each case handled here consumes exactly one JSON value from the reader and returns true.
        // Any other name falls through to the base class, and its result is returned as is.
        switch (name) {
            case MultiplePhotoInputTypeAdapter.NAME_ALLOWED_IMAGE_SOURCE:
                // The allowedImageSource key is stored through setAllowedActions as an int.
                // JsonReader.nextInt fails if the value is not a number that fits in an int.
                control.setAllowedActions(jsonReader.nextInt());
                break;
            case MultiplePhotoInputTypeAdapter.NAME_RESOLUTION:
                control.setResolution(jsonReader.nextInt());
                break;
            case NAME_ALLOW_MEMOS:
                // The value goes through Gson's boolean adapter rather than nextBoolean, so a
                // quoted "true" or "false" is also accepted.
                control.setAllowMemos(getGson().fromJson(jsonReader, boolean.class));
                break;
            case NAME_DEFAULT_VALUES:
                // The anonymous TypeToken keeps the generic element type, so Gson builds
                // DefaultPhotoValue objects instead of generic maps.
                Type defaultValuesType = new TypeToken<ArrayList<MultiplePhotoInput.DefaultPhotoValue>>() {
                }.getType();
                control.setDefaultValues(getGson().fromJson(jsonReader, defaultValuesType));
                break;
            case NAME_PERMISSIONS:
                control.setPermissions(jsonReader.nextInt());
                break;
            case "inputTheme":
                control.setInputThemeName(jsonReader.nextString());
                break;
            default:
                return super.readControl(name, jsonReader, control);
        }
        return true;
    }

}
