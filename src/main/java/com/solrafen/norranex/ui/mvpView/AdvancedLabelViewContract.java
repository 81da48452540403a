package com.solrafen.norranex.ui.mvpView;

import android.graphics.drawable.Drawable;

/**
 * The view of an advanced label: a label with a themed background, padding, a line limit,
 * shrinking text, links and selectable text.
 */
public interface AdvancedLabelViewContract extends SimpleLabelViewContract {

    void setMaxLines(int maxLines);

    /**
     * An auto-shrink label makes its text smaller until it fits the frame.
     */
    void setAutoShrink(boolean autoShrink);

    void setAlpha(float alpha);

    /**
     * @param mask the Linkify kinds of text made into links
     */
    void setAutoLink(int mask);

    void setTextIsSelectable(boolean selectable);

    void setBackground(Drawable background);

    void setPadding(int left, int top, int right, int bottom);
}
