/*
 * Saves, restores and deletes a form's entered values in a local store through
 * SaveFormValueHelper, keyed by form control id and a datasource item key. The key is the item's
 * primary key or, failing that, its parent's; without one, storing and resetting do nothing.
 * Storing keeps only values of FormInput or PdfFormControl controls. Loading merges the saved
 * values into the live form value while keeping its current enabled and visible flags. Each public
 * method gets its own helper and closes it in a finally block.
 */
package com.solrafen.norranex.ui.view.form;

import android.content.Context;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.FormInput;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.orm.SaveFormValueHelper;
import com.solrafen.norranex.config.database.orm.SaveFormValueRecord;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;

import java.io.InvalidClassException;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FormValueDatabaseInteractor {

    private final Context applicationContext;

    public FormValueDatabaseInteractor(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Example: an item with a blank primary key and a parent keyed "7" gives "7"; a missing item,
     * or blank keys on both, gives null.
     */
    private String getDatasourceItemKeyForDatabase(SFormValue value) {
        DatasourceItem datasourceItem =value.getDatasourceItem();
        if (datasourceItem != null) {
            if (StringUtils.isNotBlank(datasourceItem.getPrimaryKey())) {
                return datasourceItem.getPrimaryKey();
            }
            DatasourceItem parentDatasourceItem = datasourceItem.getParentItem();
            if (parentDatasourceItem != null && StringUtils.isNotBlank(parentDatasourceItem.getPrimaryKey())) {
                return parentDatasourceItem.getPrimaryKey();
            }
        }
        return null;
    }

    private SaveFormValueHelper getHelper() {
        return SaveFormValueHelper.getHelper(applicationContext);
    }

    /**
     * Returns true only when a non-empty saved value was found and merged. The control id is used
     * as given, whereas resetSavedData and storeFormDataToDatabase unwrap container controls.
     */
    public boolean loadFormInputsFromDatabase(Control control, final SFormValue value) {
        final SaveFormValueHelper helper = SaveFormValueHelper.getHelper(applicationContext);
        try {
            String formId = control.getControlId();
            String key = getDatasourceItemKeyForDatabase(value);
            SFormValue formValue = null;
            try {
                SaveFormValueRecord savedValueRecord = helper.selectOne(formId, key);

                if (savedValueRecord != null) {
                    formValue = savedValueRecord.getFormValue();
                }

                if (formValue != null && !formValue.isEmpty()) {

                    // Saved values replace the live ones through addControlValue, but they first
                    // take over the live enabled and visible flags, so restoring does not change
                    // which controls are shown or enabled.
                    for (SValue restoredValue : formValue.getValues()) {
                        SValue sValue = value.getValueByControlId(restoredValue.getControlId());
                        if (sValue != null) {
                            restoredValue.setEnabled(sValue.isEnabled());
                            restoredValue.setVisible(sValue.isVisible());
                        }
                        value.addControlValue(restoredValue);
                    }

                    return true;
                }
            } catch (SQLException e) {
                Throwable cause = e.getCause();
                // An InvalidClassException cause means the stored serialized value can no longer
                // be deserialized. The record is deleted so that later loads do not hit it again,
                // and a failure to delete is only logged.
                if (cause instanceof InvalidClassException) {

                    try {
                        helper.delete(formId, key);
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }

                }
                Timber.e(e);
            }
            return false;
        } finally {
            helper.close();
        }
    }

    public void resetSavedData(final SFormValue value, Control control) {
        SaveFormValueHelper helper = getHelper();
        try {
            // Container controls are unwrapped so the record id matches the one written by
            // storeFormDataToDatabase.
            Control formControl = control.isControlContainer() ? control.getWrappedControl() : control;
            String formId = formControl.getControlId();
            String key = getDatasourceItemKeyForDatabase(value);
            if (key != null) {
                SaveFormValueRecord savedValueRecord = helper.selectOne(formId, key);
                helper.delete(savedValueRecord);
            }

        } catch (SQLException e) {
            Timber.e(e.toString());
        } finally {
            helper.close();
        }
    }

    public void storeFormDataToDatabase(final SFormValue value, Control control) {
        String key = getDatasourceItemKeyForDatabase(value);
        if (key == null) {
            return;
        }
        Control formControl = control.isControlContainer() ? control.getWrappedControl() : control;

        SaveFormValueRecord recordForSaveFormData = new SaveFormValueRecord();

        // A fresh form value named after the form control id collects only input values, so other
        // control values are never persisted.
        SFormValue formValueForDatabase = new SFormValue(formControl.getControlId());

        for (SValue sValue : value.getValues()) {
            // Each value has its own try block, so a failing control lookup skips that value only
            // and is logged.
            try {
                String controlId = sValue.getControlId();
                Control valueControl = GlobalApplication.getInstance().getAppConfig().getControlById(controlId);
                if (valueControl instanceof FormInput || valueControl instanceof PdfFormControl) {
                    formValueForDatabase.addControlValue(sValue);
                }
            } catch (Exception e) {
                Timber.e(e, "Save form value");
            }
        }

        recordForSaveFormData.setFormId(formValueForDatabase.getControlId());
        recordForSaveFormData.setDataSourceItemPrimaryKey(key);
        recordForSaveFormData.setFormValue(formValueForDatabase);

        SaveFormValueHelper helper = getHelper();
        try {
            // A SQLException while saving is logged and not rethrown, so the caller cannot tell
            // whether the record was written.
            helper.save(recordForSaveFormData);
        } catch (SQLException e) {
            Timber.e(e.toString());
        } finally {
            helper.close();
        }
    }
}
