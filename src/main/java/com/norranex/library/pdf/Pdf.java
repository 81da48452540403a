package com.norranex.library.pdf;

import android.graphics.Color;

/**
 * Colours the overlays paint over a PDF page.
 */
public final class Pdf {
    /** Text of labels and field values. */
    public static final int LABEL_COLOR = Color.BLACK;
    /** Frame and fill of an editable field. */
    public static final int FIELD_FRAME_COLOR = 0xFF3F6FB5;
    public static final int FIELD_FILL_COLOR = 0x203F6FB5;
    /** Frame of a field that cannot be edited. */
    public static final int DISABLED_FRAME_COLOR = Color.GRAY;

    private Pdf() {
    }
}
