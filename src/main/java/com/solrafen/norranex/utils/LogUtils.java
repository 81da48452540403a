package com.solrafen.norranex.utils;

import com.solrafen.norranex.config.controls.Control;

/**
 * Log text helpers.
 */
public final class LogUtils {

    private LogUtils() {
    }

    /**
     * Names a control in a log line: its class, id, name and title, e.g.
     * "NorranexButton{id=12, name=Send, title=Send form}"; "null" for no control.
     */
    public static String makeLogInfoForControl(Control control) {
        if (control == null) {
            return "null";
        }
        return control.getClass().getSimpleName()
                + "{id=" + control.getControlId()
                + ", name=" + control.getName()
                + ", title=" + control.getTitle() + "}";
    }
}
