/*
 * Shows the tab entries of a MoreTabControl as a vertical list with dividers; tapping an entry
 * switches to that tab through TabChanger. The view holds no value: getValue returns null and the
 * value and listener setters do nothing.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.MoreTabControl;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.ui.adapters.MoreTabAdapter;
import com.solrafen.norranex.ui.applayouts.BottomDecorationLayoutProvider;
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.TabChanger;
import com.solrafen.norranex.utils.ViewUtils;

public class SMoreTabView extends RecyclerView implements SView, MoreTabAdapter.ItemListener {
    private String controlId;

    public SMoreTabView(final Context context, MoreTabControl control) {
        super(context);
        controlId = control.getControlId();
        // Item layouts come from the app theme in the global app config.
        BottomDecorationLayoutProvider layoutProviderPhone = new BottomDecorationLayoutProvider(GlobalApplication.getInstance()
                .getAppConfig()
                .getAppTheme());
        MoreTabAdapter adapter = new MoreTabAdapter(control.getControls(), layoutProviderPhone);
        // This view receives the adapter's item clicks in onItemClick.
        adapter.setItemListener(this);
        setAdapter(adapter);
        setLayoutManager(new LinearLayoutManager(context));
        addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }

    public static SMoreTabView createView(final Context context, MoreTabControl inputControl) {
        return new SMoreTabView(context, inputControl);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public SValue getValue() {
        // Has no form value, so callers must handle null.
        return null;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void onItemClick(String tabName) {
        // Switches to the tapped tab by name, with null as the second argument.
        new TabChanger().changeTab(tabName, null);
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
        //stub
    }

    /**
     * Ignored, since the view holds no value.
     */
    @Override
    public void setValue(SValue value) {
        //stub
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

}
