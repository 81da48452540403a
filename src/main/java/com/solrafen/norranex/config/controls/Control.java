/*
 * Common contract for configured controls, wrappers included, covering identity, type, label,
 * theme, formulas, frame, pages and child controls.
 */
package com.solrafen.norranex.config.controls;

import com.solrafen.norranex.config.UserTypeSettings;
import com.solrafen.norranex.config.themes.ButtonTheme;

import java.util.List;

public interface Control {
    /**
     * The three places a control can be shown: a tab, a button or a detail view.
     */
    enum ControlView {TAB, BUTTON, DETAIL_VIEW}

    AdSettings getAdSettings();

    UserTypeSettings getAllowedUserTypes();

    List getConstraints();

    Control getControlByControlId(String id);

    String getControlId();

    ControlType getControlType();

    String getControlTypeConfig();

    Control.ControlView getControlView();

    int getControlViewType();

    List getControls();

    String getCtrlGroupId();

    String getCustomFontName();

    String getCustomFontStyle();

    Formula getEnablingFormula();

    NorranexFrame getFrame();

    String getImageUrl();

    String getLabel();

    String getLinkedControlId();

    String getName();

    List<NorranexPage> getPages();

    String getTableInputId();

    ButtonTheme getTheme();

    String getTitle();

    Formula getViewingFormula();

    Control getWrappedControl();

    boolean isAutoMoveIfHidden();

    boolean isControlContainer();

    boolean isSharingEnabled();
}
