/*
 * Builds its own location list from a map control and wraps it in a one-page full-screen form
 * shown as a screen of its own. Constraints come from the map control, while the id, page title
 * and form title come from the new list. getControl answers with the wrapper itself, and lookups
 * by id go to the list.
 */
package com.solrafen.norranex.config.controls.dynamic;

import java.util.Collections;
import java.util.List;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;
import com.solrafen.norranex.config.themes.ButtonTheme;
import com.solrafen.norranex.ui.view.Constraint;
import com.solrafen.norranex.config.controls.*;

/**
 * Full-screen form showing the records of a map as a list. Its id is the list id plus "_wrapper".
 */
public class AdvancedMapToListWrapper extends BaseDynamicUniversalForm implements DynamicControl {

    private final String controlId;
    private final NorranexFrame frame = new NorranexFrame(0, 0, -1, -1);
    private final List<Constraint> constraints;
    private final AdvancedMapLocationList list;

    public AdvancedMapToListWrapper(AdvancedMapControl mapControl) {
        // A new list is made for each wrapper, so two wrappers of one map hold separate list
        // objects; the id below is read from it, so this step must come first.
        this.list = new AdvancedMapLocationList(mapControl);
        this.controlId = list.getControlId() + "_wrapper";
        this.constraints = mapControl.getConstraints();
    }

    @Override
    public Control getControl(Config config) {
        return this;
    }

    /**
     * The list itself, or a control inside it.
     */
    @Override
    public Control getControlByControlId(String id) {
        // The wrapper's own id is not matched here; it is passed on to the list like any other id.
        if (list.getControlId().equals(id)) {
            return list;
        }
        return list.getControlByControlId(id);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public List<Constraint> getConstraints() {
        return constraints;
    }

    @Override
    public ControlType getControlType() {
        return ControlType.FULL_SCREEN;
    }

    @Override
    public int getControlViewType() {
        return 2;
    }

    @Override
    public String getCtrlGroupId() {
        return null;
    }

    @Override
    public NorranexFrame getFrame() {
        return frame;
    }

    @Override
    public List<NorranexPage> getPages() {
        // A new page is built on each call; the explicit Control type argument makes the
        // single-item list a List<Control>.
        return Collections.singletonList(new NorranexPage(list.getTitle(), Collections.<Control>singletonList(list)));
    }

    @Override
    public ButtonTheme getTheme() {
        return null;
    }

    @Override
    public String getTitle() {
        return list.getTitle();
    }

    @Override
    public ServerSearchConditions getUpdateActionServerFilter() {
        return null;
    }
}
