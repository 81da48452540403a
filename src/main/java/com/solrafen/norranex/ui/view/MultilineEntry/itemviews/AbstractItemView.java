/*
 * Base for item views that holds the text and icon colors and turns clicks into edit or delete
 * callbacks. A subclass registers this object as the click listener of its views, and onClick
 * picks the callback by the clicked view's id.
 */
package com.solrafen.norranex.ui.view.MultilineEntry.itemviews;

import android.view.View;

import com.norranex.forms.R;

public abstract class AbstractItemView implements ItemView, View.OnClickListener {
    private final int foregroundColor;

    private final int iconColor;
    private OnClickListener listener;

    public AbstractItemView(int foregroundColor, int iconColor) {
        this.foregroundColor = foregroundColor;
        this.iconColor = iconColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    protected int getIconColor() {
        return iconColor;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before setOnItemClickListener, or after it was given null, are
        // dropped; clicks on views with other ids are ignored.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.primary_container:
                listener.onEdit();
                break;
            case R.id.remove_action:
                listener.onDelete();
                break;
        }
    }

    @Override
    public void setOnItemClickListener(OnClickListener l) {
        listener = l;
    }
}
