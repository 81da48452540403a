/*
 * Wraps a supplied form layout in a frame and exposes it as an SView. The control id is read once
 * from the UniversalForm at construction and can be replaced later through setControlId. The
 * form's value, its enabled and visible state, and its listener are all handled by the presenter,
 * so this view holds no form state of its own.
 */
package com.solrafen.norranex.ui.view.form;

import android.content.Context;
import android.widget.FrameLayout;

import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.ui.view.SView;

public class SUniversalFramedFormView extends FrameLayout implements SView {

    private String controlId;
    private FormPresenterBase presenter;
    private BaseFormViewLayout layout;

    public SUniversalFramedFormView(Context context, UniversalForm control, final BaseFormViewLayout sLayout, final FormPresenterBase presenter) {
        super(context);
        layout = sLayout;
        this.presenter = presenter;
        controlId = control.getControlId();
        // The layout becomes the frame's only child and is sized to its own content, not stretched
        // to fill the frame.
        addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public SFormValue getValue() {
        return presenter.getValue();
    }

    @Override
    public boolean isViewEnabled() {
        return presenter.isViewEnabled();
    }

    @Override
    public boolean isVisible() {
        return presenter.isVisible();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setControlId(String controlId) {
        // This replaces the id taken from the control in the constructor. It does not change the
        // presenter.
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        presenter.setSViewListener(sViewListener);
    }

    public void setValue(SFormValue value) {
        presenter.setValue(value);
    }

    @Override
    public void setValue(SValue value) {
        // The generic setter narrows to the form value type, so passing any other SValue subtype
        // throws ClassCastException.
        setValue((SFormValue) value);
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        presenter.setViewEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        presenter.setVisible(visible);
    }

}
