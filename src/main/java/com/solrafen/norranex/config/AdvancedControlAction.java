package com.solrafen.norranex.config;

import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.datasource.DataSourceEnums;

/**
 * Builds the action with which the add and edit forms of an advanced control (list, map,
 * calendar ...) submit their record to the control's data source.
 */
public abstract class AdvancedControlAction {

    /**
     * A data source action on the control's data source with the given submission type: ADD for
     * a new record, UPDATE for an edited one. Whether the data source allows it is checked where
     * the add and edit buttons are offered.
     */
    public static FormAction from(Config config, AdvancedControl control, DataSourceEnums.SubmissionType submissionType) {
        FormAction action = new FormAction(FormAction.ACTION_TYPE_DATA_SOURCE);
        action.setDataSourceId(control.getDataSourceId());
        action.setSubmissionType(submissionType);
        return action;
    }
}
