/*
 * Fixed-height row for a table input that inflates its content and exposes its edit and delete
 * buttons. Measuring caps the row at its layout height times the app's scale factor, and disabling
 * the row dims both button icons.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norranex.forms.R;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.utils.ViewUtils;

public class TableInputItemView extends LinearLayout {
    private final ImageView deleteButton;
    private final ImageView editButton;

    public TableInputItemView(Context context) {
        super(context);
        setPadding(2, 1, 2, 1);
        setOrientation(HORIZONTAL);
        // The height is 48dp converted to pixels; onMeasure scales it again.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 48)));
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.table_input_item_layout, this, true);

        deleteButton = findViewById(R.id.btn_remove);
        editButton = findViewById(R.id.btn_edit);
    }

    public ImageView getDeleteButton() {
        return deleteButton;
    }

    public ImageView getEditButton() {
        return editButton;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //we have to consider device scale to properly measure View
        double scale = ((NorranexContext) getContext()).getNorranexResources().getScale();
        // The layout height is multiplied by the app scale, so 96 px at scale 0.5 caps the row at
        // 48 px; AT_MOST lets the content be shorter, and the parent's height spec is replaced.
        int scaledHeight = (int) (getLayoutParams().height * scale);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.AT_MOST));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Work runs only on a real change; the edit button is disabled, the delete button only
        // stops taking clicks, and both icons drop to alpha 70 of 255.
        if (isEnabled() != enabled) {
            super.setEnabled(enabled);
            editButton.setEnabled(enabled);
            editButton.getDrawable().setAlpha(enabled ? 255 : 70);
            deleteButton.setClickable(enabled);
            deleteButton.getDrawable().setAlpha(enabled ? 255 : 70);
        }
    }
}
