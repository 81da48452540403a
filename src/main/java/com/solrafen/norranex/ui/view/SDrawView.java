/*
 * Hosts one drawing canvas that fills this frame, in the app theme's background and foreground
 * colours on a white page. createView builds one per control and stores only its id. The view
 * keeps no value: getValue returns null, and setValue and setSViewListener ignore their arguments,
 * so form code that reads or listens to views gets nothing from it.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.themes.AppThemeLite;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.draw.view.DrawView;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.utils.ViewUtils;

/**
 * Full-screen drawing tab (DrawingButton): a blank white page with the drawing tools, in the app
 * theme's colours. It holds no value.
 */
public class SDrawView extends FrameLayout implements SView {

    private String controlId;

    public SDrawView(Context context) {
        super(context);
        DrawView.Options options = new DrawView.Options();
        // The colours are read from the app theme once, when the view is constructed.
        AppThemeLite appTheme = NorranexApplication.getAppTheme();
        options.backgroundColor = appTheme.getBackgroundColor();
        options.foregroundColor = appTheme.getForegroundColor();
        options.pageColor = Color.WHITE;
        addView(new DrawView(context, options));
    }

    public static SView createView(Context context, Control control) {
        SDrawView view = new SDrawView(context);
        view.setControlId(control.getControlId());
        return view;
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
    }

    /**
     * There is no value to report, so callers must cope with null from this view.
     */
    @Override
    public SValue getValue() {
        return null;
    }

    @Override
    public void setValue(SValue value) {
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        // Only this frame changes state; on Android, setEnabled does not pass down to the drawing
        // child.
        setEnabled(isEnabled);
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }
}
