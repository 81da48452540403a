/*
 * Adapter for MultiTabControl that reads tab header styling on top of the common control keys:
 * four colors, three integer-coded flags, a tab mode enum, a font name and three integer sizes.
 * Colors and the enum go through the shared Gson, and the rest use direct reader calls.
 */
package com.solrafen.norranex.json.adapters.config.controls;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.solrafen.norranex.config.controls.MultiTabControl;
import com.solrafen.norranex.config.themes.common.Color;

import java.io.IOException;

public class MultiTabTypeAdapter extends BaseControlTypeAdapter<MultiTabControl> {
    /**
     * JSON keys differ from the setter names. The header* keys feed the tab setters,
     * iconColorSettings feeds the tinted-icon flag, and tabHeight feeds the content height.
     */
    private static final String NAME_TAB_BACKGROUND_DEFAULT_COLOR = "headerInactiveBackground";
    private static final String NAME_TAB_BACKGROUND_SELECTED_COLOR = "headerActiveBackground";
    private static final String NAME_TAB_CONTENT_DEFAULT_COLOR = "headerInactiveColor";
    private static final String NAME_TAB_CONTENT_SELECTED_COLOR = "headerActiveColor";
    private static final String NAME_TAB_IS_TINTED_ICON = "iconColorSettings";
    private static final String NAME_TABS_VISIBLE = "isHeaderVisible";
    private static final String NAME_TAB_HEIGHT = "headerHeight";
    private static final String NAME_TAB_FONT_SIZE = "headerFontSize";
    private static final String NAME_TAB_FONT_NAME = "headerFont";
    private static final String NAME_TAB_FONT_BOLD = "isTextBold";
    private static final String NAME_TAB_MODE = "headerTypeTitle";
    private static final String NAME_CONTENT_HEIGHT = "tabHeight";

    public MultiTabTypeAdapter(Gson gson) {
        super(gson);
    }

    @Override
    protected MultiTabControl createControl() {
        return new MultiTabControl();
    }

    @Override
    protected boolean readControl(String name, JsonReader in, MultiTabControl control) throws IOException {
        switch (name) {

            /* Color fields */
            case NAME_TAB_BACKGROUND_DEFAULT_COLOR:
                // Each color is decoded by whichever adapter the shared Gson holds for Color.
                control.setTabBackgroundDefaultColor(getGson().fromJson(in, Color.class));
                break;
            case NAME_TAB_BACKGROUND_SELECTED_COLOR:
                control.setTabBackgroundSelectedColor(getGson().fromJson(in, Color.class));
                break;
            case NAME_TAB_CONTENT_DEFAULT_COLOR:
                control.setTabContentDefaultColor(getGson().fromJson(in, Color.class));
                break;
            case NAME_TAB_CONTENT_SELECTED_COLOR:
                control.setTabContentSelectedColor(getGson().fromJson(in, Color.class));
                break;

            /* Boolean fields */
            case NAME_TABS_VISIBLE:
                // Flags arrive as integers and are true only for exactly 1, so 0 and 2 both give
                // false. A JSON boolean here makes nextInt throw.
                control.setTabsVisible(in.nextInt() == 1);
                break;
            case NAME_TAB_FONT_BOLD:
                control.setTextBold(in.nextInt() == 1);
                break;
            case NAME_TAB_IS_TINTED_ICON:
                control.setTintedIcon(in.nextInt() == 1);
                break;

            /* Enum fields */
            case NAME_TAB_MODE:
                // The mode is resolved by the shared Gson's handling of the TabMode enum.
                control.setTabMode(getGson().fromJson(in, MultiTabControl.TabMode.class));
                break;

            /* String fields */
            case NAME_TAB_FONT_NAME:
                control.setTabFontName(in.nextString());
                break;

            /* Integer fields */
            case NAME_TAB_FONT_SIZE:
                // Sizes must be integral; a value such as 12.5 makes nextInt throw
                // NumberFormatException.
                control.setTabFontSize(in.nextInt());
                break;
            case NAME_TAB_HEIGHT:
                control.setTabHeight(in.nextInt());
                break;
            case NAME_CONTENT_HEIGHT:
                control.setContentHeight(in.nextInt());
                break;

            default:
                // Other keys return false so the base adapter skips their value.
                return false;
        }
        return true;
    }
}
