/*
 * Extends the shared control adapter to parse AdvancedLabel keys: a field id, two nested themes,
 * four boolean flags, text, alignment, a line count and alpha. The base read loop handles the
 * common control keys and calls readControl for every other key. Returning false there makes the
 * base skip the value.
 */
package com.solrafen.norranex.json.adapters.config.controls;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.controls.AdvancedLabel;
import com.solrafen.norranex.config.themes.BackgroundLabelTheme;
import com.solrafen.norranex.config.themes.TextLabelTheme;

import java.io.IOException;

public class AdvancedLabelTypeAdapter extends BaseControlTypeAdapter<AdvancedLabel> {
    /**
     * JSON key names; each maps to one setter in readControl.
     */
    private static final String NAME_TEXT_FIELD_ID = "textFieldId";
    private static final String NAME_TEXT_LABEL_THEME = "textLabelTheme";
    private static final String NAME_BACKGROUND_LABEL_THEME = "backgroundLabelTheme";
    private static final String NAME_IS_HTML = "isHtml";
    private static final String NAME_AUTO_HEIGHT = "autoHeight";
    private static final String NAME_AUTO_SHRINK = "autoShrink";
    private static final String NAME_TEXT = "text";
    private static final String NAME_ALPHA = "alpha";
    private static final String NAME_LINES = "lines";
    private static final String NAME_AUTO_LINK = "autoLink";
    private static final String NAME_ALIGNMENT = "alignment";

    public AdvancedLabelTypeAdapter(Gson gson) {
        super(gson);
    }

    @Override
    protected AdvancedLabel createControl() {
        // Gives a fresh instance for each read, which the base adapter then fills key by key.
        return new AdvancedLabel();
    }

    @Override
    protected boolean readControl(String name, JsonReader in, AdvancedLabel control) throws IOException {
        switch (name) {
            case NAME_TEXT_FIELD_ID:
                // The raw string is converted with FieldId.fromString before it is stored.
                control.setFieldId(FieldId.fromString(in.nextString()));
                break;

            /* theme data */
            case NAME_TEXT_LABEL_THEME:
                // Nested themes are parsed by the shared Gson, so whatever adapters it holds for
                // these theme classes apply.
                control.setTextLabelTheme(getGson().fromJson(in, TextLabelTheme.class));
                break;
            case NAME_BACKGROUND_LABEL_THEME:
                control.setBackgroundLabelTheme(getGson().fromJson(in, BackgroundLabelTheme.class));
                break;

            /* Boolean fields */
            case NAME_IS_HTML:
                // Reading through Gson's boolean handling, not nextBoolean, also accepts a quoted
                // value such as "true".
                control.setHtml(getGson().fromJson(in, boolean.class));
                break;
            case NAME_AUTO_HEIGHT:
                control.setAutoHeight(getGson().fromJson(in, boolean.class));
                break;
            case NAME_AUTO_SHRINK:
                control.setAutoShrink(getGson().fromJson(in, boolean.class));
                break;
            case NAME_AUTO_LINK:
                control.setAutoLink(getGson().fromJson(in, boolean.class));
                break;

            /* String fields */
            case NAME_TEXT:
                control.setText(in.nextString());
                break;
            case NAME_ALIGNMENT:
                // The alignment text is stored as an int code. For example, "center" stores 1 and
                // "justify" stores 0.
                control.setAlignment(getAlignment(in.nextString()));
                break;

            /* Integer fields */
            case NAME_LINES:
                // nextInt also accepts a quoted numeric string, while a fractional number such as
                // 2.5 throws NumberFormatException.
                control.setLines(in.nextInt());
                break;

            /* Double fields */
            case NAME_ALPHA:
                control.setAlpha(in.nextDouble());
                break;

            default:
                // Unhandled keys return false so the base adapter skips their value. Each handled
                // case has already consumed its value before returning true.
                return false;
        }
        return true;
    }

    // left = 0, center = 1, right = 2; unknown values fall back to left
    private int getAlignment(String alignmentStr) {
        // Matching is case-sensitive, so "Center" also ends up as 0.
        switch (alignmentStr) {
            case "left":
                return 0;
            case "center":
                return 1;
            case "right":
                return 2;
            default:
                return 0;

        }
    }
}
