package com.solrafen.norranex.ui.view.MultilineEntry.itemviews;

import android.view.View;

/**
 * A row of a multiline entry: it shows a view model and reports its edit and delete clicks.
 */
public interface ItemView {

    interface OnClickListener {
        void onEdit();

        void onDelete();
    }

    View getView();

    void setValue(Object value);

    void setOnItemClickListener(OnClickListener listener);
}
