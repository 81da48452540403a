package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;

import androidx.core.widget.TextViewCompat;

import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.mvpView.AdvancedLabelViewContract;

/**
 * The text of an advanced label. An auto-shrink label keeps its font size as the largest and
 * makes the text smaller until it fits.
 */
public class SAdvancedLabelView extends SSimpleLabelView implements AdvancedLabelViewContract {

    /**
     * The smallest text an auto-shrink label goes down to, in scaled pixels.
     */
    private static final int MIN_SHRINK_TEXT_SP = 6;

    private boolean autoShrink;

    public SAdvancedLabelView(Context context) {
        super(context);
    }

    @Override
    public void setAutoShrink(boolean autoShrink) {
        this.autoShrink = autoShrink;
        if (!autoShrink) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
        }
    }

    @Override
    public void setCustomTextSize(float size) {
        if (!autoShrink) {
            super.setCustomTextSize(size);
            return;
        }
        float maxPx = getContext() instanceof NorranexContext
                ? ((NorranexContext) getContext()).getFontSize(size)
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        int minPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_SHRINK_TEXT_SP,
                getResources().getDisplayMetrics());
        int max = Math.max((int) maxPx, minPx + 1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minPx, max, 1, TypedValue.COMPLEX_UNIT_PX);
    }

    @Override
    public void setAutoLink(int mask) {
        setAutoLinkMask(mask);
        setMovementMethod(LinkMovementMethod.getInstance());
        // The mask applies to text set from now on.
        setText(getText());
    }
}
