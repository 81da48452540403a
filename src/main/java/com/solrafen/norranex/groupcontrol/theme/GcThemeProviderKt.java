/*
 * Package-level helpers that supply the light and night GroupControlSchema resource sets and map a
 * TextSize to its dimension resource. Each theme getter builds a new schema on every call.
 */
package com.solrafen.norranex.groupcontrol.theme;

import com.norranex.forms.R;

import kotlin.NoWhenBranchMatchedException;

public abstract class GcThemeProviderKt {

    static final GroupControlSchema getLightTheme() {
        // Both themes pass the shared instruction color as the error-text argument and reuse the
        // theme's text color as the label color.
        return new GroupControlSchema(R.color.group_control_schema_light_text, R.color.group_control_instruction, R.color.gc_input_icon_tint_light, R.color.group_control_schema_light_text, R.color.group_control_background_light_primary, R.color.group_control_background_light_secondary, R.drawable.gc_content_drawable_light, R.color.gc_separator_light);
    }

    static final GroupControlSchema getNightTheme() {
        return new GroupControlSchema(R.color.group_control_schema_night_text, R.color.group_control_instruction, R.color.gc_input_icon_tint_night, R.color.group_control_schema_night_text, R.color.group_control_background_night_primary, R.color.group_control_background_night_secondary, R.drawable.gc_content_drawable_night, R.color.gc_separator_night);
    }

    /**
     * Each of the four sizes maps to its own dimen id; a null size makes the switch throw
     * NullPointerException, and the default branch is reached only by a TextSize constant other
     * than these four.
     */
    static final int getTextSizeDimensionId(TextSize size) {
        int dimenId;
        switch (size) {
            case SMALL:
                dimenId = R.dimen.group_control_text_size_small;
                break;
            case MEDIUM:
                dimenId = R.dimen.group_control_text_size_medium;
                break;
            case LARGE:
                dimenId = R.dimen.group_control_text_size_large;
                break;
            case EXTRA_LARGE:
                dimenId = R.dimen.group_control_text_size_extra_large;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return dimenId;
    }
}
