/*
 * Shows a label whose value and styling live in a LabelPresenter: the presenter pushes text, size,
 * ellipsis and minimum height through the contract methods, and the view reports attach and
 * orientation changes back to it. Value, control id and the enabled and visible flags of the value
 * are read from or written through the presenter, so with no presenter set getValue and
 * getControlId return null and setValue does nothing. setPresenter must be called before attach
 * for onAttachedView to reach the presenter, because it is not called again afterwards.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.mvpPresenters.LabelPresenter;
import com.solrafen.norranex.ui.mvpView.SimpleLabelViewContract;
import com.solrafen.norranex.utils.ViewUtils;

/**
 * The text of a label; its presenter holds the value and styles it.
 */
public class SSimpleLabelView extends AppCompatTextView implements SView, SimpleLabelViewContract {

    private LabelPresenter presenter;
    private boolean autoHeight;
    private int orientation;

    public SSimpleLabelView(Context context) {
        super(context);
        // Recorded at construction so that onConfigurationChanged can tell a rotation apart from
        // other configuration changes that keep the same orientation.
        orientation = context.getResources().getConfiguration().orientation;
    }

    @Override
    public void setPresenter(LabelPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTextValue(CharSequence text) {
        setText(text);
    }

    @Override
    public void setCustomTextSize(float size) {
        if (getContext() instanceof NorranexContext) {
            // In a NorranexContext the size goes through getFontSize and is applied as raw pixels;
            // in any other context setTextSize(float) reads it as sp.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ((NorranexContext) getContext()).getFontSize(size));
        } else {
            setTextSize(size);
        }
    }

    @Override
    public void setTransformationText(boolean transformation) {
        // True cuts overflowing text with a trailing ellipsis; false passes null, which turns
        // truncation off.
        setEllipsize(transformation ? TextUtils.TruncateAt.END : null);
    }

    @Override
    public void setCustomMinHeight(int minHeight) {
        setMinHeight(minHeight);
    }

    @Override
    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

    @Override
    public boolean isAutoHeight() {
        return autoHeight;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A presenter set after attach misses this call, since setPresenter does not replay it.
        if (presenter != null) {
            presenter.onAttachedView();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real change notifies the presenter; a configuration change that leaves portrait
        // as portrait does nothing here.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            if (presenter != null) {
                presenter.onOrientationChanged();
            }
        }
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
        // A label's value does not change by the user's hand.
    }

    @Override
    public SValue getValue() {
        return presenter != null ? presenter.getValue() : null;
    }

    @Override
    public void setValue(SValue value) {
        if (presenter != null) {
            presenter.setValue(value);
        }
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
        // Mirrors the enabled flag into the presenter's value as well; skipped when there is no
        // presenter or it holds no value.
        SValue value = getValue();
        if (value != null) {
            value.setEnabled(isEnabled);
        }
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
        // Like setViewEnabled, the flag is copied into the value only when one exists.
        SValue value = getValue();
        if (value != null) {
            value.setVisible(visible);
        }
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public String getControlId() {
        return presenter != null ? presenter.getControlId() : null;
    }

    /**
     * The control id is the presenter's.
     */
    @Override
    public void setControlId(String controlId) {
    }
}
