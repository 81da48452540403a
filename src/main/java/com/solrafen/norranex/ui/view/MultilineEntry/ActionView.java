/*
 * Inflates a bar holding a remove and a cancel button and forwards their clicks to a single
 * Callback, while setters restyle the button texts, the sub-container's background and its
 * divider. init runs in the constructor, so every setter can rely on the views it looks up. The
 * callback can be set or replaced at any time, and clicks are dropped while it is null.
 */
package com.solrafen.norranex.ui.view.MultilineEntry;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norranex.forms.R;
import com.solrafen.norranex.utils.ViewUtils;

public class ActionView extends FrameLayout implements View.OnClickListener {

    private Button cancelButton;
    private LinearLayout subContainerView;
    private Button removeButton;
    /**
     * Only stored and returned through the getter; nothing in this class applies it to a view.
     */
    private int dismissViewBackgroundColor;

    private Callback callback;

    public interface Callback {
        void onRemove();

        void onCancel();
    }

    public ActionView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // attachToRoot true makes this FrameLayout the parent of the inflated layout, so the
        // findViewById calls below search inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.action_view, this, true);
        subContainerView = findViewById(R.id.sub_container);
        removeButton = findViewById(R.id.btn_remove);
        cancelButton = findViewById(R.id.btn_cancel);

        removeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public int getDismissViewBackgroundColor() {
        return dismissViewBackgroundColor;
    }

    @Override
    public void onClick(View v) {
        // Clicks before setCallback, or after it is set back to null, are silently ignored.
        if (callback == null) {
            return;
        }

        final int id = v.getId();
        // Both buttons share this listener, so the view id decides which callback method runs; a
        // click from any other view does nothing.
        if (id == R.id.btn_cancel) {
            callback.onCancel();
        } else if (id == R.id.btn_remove) {
            callback.onRemove();
        }
    }

    public void setActionDividerColor(int dividerColor) {
        final Drawable drawable = getResources().getDrawable(R.drawable.divider_vertical_1);
        if (drawable != null) {
            // MULTIPLY scales each pixel by the given color, so white parts of the divider take
            // the color fully and darker parts stay darker; if the resource does not resolve, the
            // divider is left as it was.
            drawable.setColorFilter(dividerColor, PorterDuff.Mode.MULTIPLY);
            subContainerView.setDividerDrawable(drawable);
        }
    }

    public void setActionViewBackgroundColor(int color) {
        ViewUtils.setBackgroundDrawable(subContainerView,
                new ColorDrawable(color));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setDismissViewBackgroundColor(int dismissViewBackgroundColor) {
        this.dismissViewBackgroundColor = dismissViewBackgroundColor;
    }

    public void setTextCancel(String textCancel, ColorStateList colorStateList) {
        cancelButton.setText(textCancel);
        cancelButton.setTextColor(colorStateList);
    }

    public void setTextRemove(String textRemove, ColorStateList colorStateList) {
        removeButton.setText(textRemove);
        removeButton.setTextColor(colorStateList);
    }
}
