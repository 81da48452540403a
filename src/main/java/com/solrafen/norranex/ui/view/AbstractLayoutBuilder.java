/*
 * Shared helpers for layout builders: whether the current user type may use a control, which
 * controls count as invisible, and how views are linked to the views that label them by control
 * id.
 */
package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.UserTypeSettings;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.RadioGroup;
import com.solrafen.norranex.config.controls.TableSelectionControl;
import com.solrafen.norranex.interfaces.HasLinkedLabel;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractLayoutBuilder implements LayoutBuilder {


    protected static boolean checkButtonOnAllowed(Control control) {
        // With no user info the user type is "anonymous", and a control with no allowed user types
        // is open to every type.
        String userType = GlobalApplication.getInstance().getUserInfo() != null ?
                GlobalApplication.getInstance().getUserInfo().getUserType() :
                "anonymous";
        UserTypeSettings ut = control.getAllowedUserTypes();
        return ut == null || ut.isTypeAllowed(userType);
    }

    public boolean isInvisibleControl(Control control) {
        // Every RadioGroup counts as invisible; a TableSelectionControl counts only when its
        // control type is INVISIBLE, since && binds before ||.
        boolean isInvisibleControl = control instanceof RadioGroup;
        isInvisibleControl = isInvisibleControl || control instanceof TableSelectionControl
                && control.getControlType() == ControlType.INVISIBLE;
        return isInvisibleControl;
    }

    protected void linkViews(Map<String, SView> controlIdToView) {
        for (SView v : controlIdToView.values()) {
            Control c = GlobalApplication.getInstance().getAppConfig().getControlById(v.getControlId());
            String linkedControlId = c.getLinkedControlId();
            if (v instanceof HasLinkedLabel && (StringUtils.isNotBlank(linkedControlId))) {
                HasLinkedLabel labelledView= (HasLinkedLabel) v;
                SView linkedView = controlIdToView.get(linkedControlId);
                // The linked view is used only if its own control id equals the id looked up, so a
                // map entry stored under a different key is not linked.
                if (linkedView != null && linkedControlId.equals(linkedView.getControlId())) {
                    labelledView.setLinkedLabel(linkedView);
                }
            }
        }
    }
}
