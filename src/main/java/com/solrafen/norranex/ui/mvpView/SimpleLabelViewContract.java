package com.solrafen.norranex.ui.mvpView;

import android.graphics.Typeface;

import com.solrafen.norranex.ui.mvpPresenters.LabelPresenter;

/**
 * The view of a label, as its presenter styles it.
 */
public interface SimpleLabelViewContract {

    void setPresenter(LabelPresenter presenter);

    void setTextValue(CharSequence text);

    void setGravity(int gravity);

    void setTextColor(int color);

    void setTypeface(Typeface typeface);

    /**
     * @param size a font size of the configuration
     */
    void setCustomTextSize(float size);

    /**
     * With transformation, text longer than the label's frame is cut with an ellipsis.
     */
    void setTransformationText(boolean transformation);

    void setCustomMinHeight(int minHeight);

    /**
     * An auto-height label grows with its text instead of keeping its frame's height.
     */
    void setAutoHeight(boolean autoHeight);

    boolean isAutoHeight();
}
