/*
 * Presents an AdvancedControl's detail view as a full-screen universal form without building any
 * controls of its own. Id, title, page controls, ad settings and control lookup all come from the
 * wrapped control, while its constraints are read once at construction. getFrameType picks a fixed
 * view only for a gallery in mode 1, and actions stay those of the base class unless setActions
 * stores a non-empty list.
 */
package com.solrafen.norranex.config.controls.dynamic;

import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.AdSettings;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.AdvancedGalleryControl;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;
import com.solrafen.norranex.config.themes.ButtonTheme;
import com.solrafen.norranex.ui.view.Constraint;

import java.util.Collections;
import java.util.List;

public class AdvancedControlDetailWrapper extends BaseDynamicUniversalForm implements DynamicControl {

    private transient AdvancedControl advancedControl;
    private String controlId;
    private List<Constraint> constraints;
    private NorranexFrame frame;
    /**
     * Null means fall back to the base class actions; setActions never stores an empty list here.
     */
    private List<FormAction> actions = null;

    public AdvancedControlDetailWrapper() {
    }

    public AdvancedControlDetailWrapper(AdvancedControl advancedControl) {

        this.advancedControl = advancedControl;
        this.controlId = this.advancedControl.getDetailViewControlId();
        constraints = advancedControl.getConstraints();
        // Origin at 0,0 with -1 for width and height; nothing in this class changes it.
        frame = new NorranexFrame(0, 0, -1, -1);
    }

    @Override
    public List<FormAction> getActions() {
        return actions == null ? super.getActions() : actions;
    }

    @Override
    public AdSettings getAdSettings() {
        return advancedControl.getAdSettings();
    }

    @Override
    public List<Constraint> getConstraints() {
        return constraints;
    }

    @Override
    public Control getControl(Config config) {
        // Returns itself at once; there is nothing to generate and config is not used.
        return this;
    }

    @Override
    public Control getControlByControlId(String controlId) {
        // Lookup goes to the wrapped control, so this finds only what that control exposes by id.
        return advancedControl.getControlByControlId(controlId);
    }

    @Override
    public String getControlId() {
        return controlId;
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
    public UniversalForm.FrameType getFrameType() {
        boolean fixedFrame = false;
        // Any control that is not an AdvancedGalleryControl gets FULLSCREEN_VIEW.
        if (advancedControl instanceof AdvancedGalleryControl) {
            AdvancedGalleryControl galleryControl = (AdvancedGalleryControl)advancedControl;
            // gallery mode 1 uses a fixed frame
            fixedFrame = 1 == galleryControl.getGalleryMode();
        }
        return fixedFrame ? UniversalForm.FrameType.FIXED_VIEW : UniversalForm.FrameType.FULLSCREEN_VIEW;
    }

    @Override
    public List<NorranexPage> getPages() {
        // Built fresh on each call from the wrapped control's current detail title and controls.
        return Collections.singletonList(new NorranexPage(advancedControl.getDetailViewTitle(), advancedControl.getDetailViewControls()));
    }

    @Override
    public ButtonTheme getTheme() {
        return null;
    }

    @Override
    public ServerSearchConditions getUpdateActionServerFilter() {
        return null;
    }

    @Override
    @Deprecated
    public void setActions(List<FormAction> actions) {
        // A null or empty list resets to the base class actions.
        this.actions = (actions == null || actions.isEmpty()) ? null : actions;
    }
}
