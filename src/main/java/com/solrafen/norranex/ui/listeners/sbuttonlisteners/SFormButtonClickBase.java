/*
 * Shared state and helpers for button executors that open a form. Chained constructors set the
 * control and parent form value, then optionally a key and then a parent view. createFormValue
 * builds the form value, with a data item chosen from the parent and a data source id taken from
 * the control's form action. updateBoundsCount bumps the global ad counter. Subclasses call
 * createFormValue, then updateBoundsCount, then push the result.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.view.View;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.datasource.DataSourceEnums;
import com.solrafen.norranex.config.iap.InterstitialAdSettings;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.ui.view.advanced.list.view.SAdvancedListView;

abstract class SFormButtonClickBase implements Executor {

    private Control control;
    private SFormValue parentFormValue;
    private String key;
    private View parentView;

    SFormButtonClickBase(Control control, SFormValue parentFormValue) {
        this.control = control;
        this.parentFormValue = parentFormValue;
    }

    SFormButtonClickBase(Control control, SFormValue parentFormValue, String key) {
        this(control, parentFormValue);
        this.key = key;
    }

    SFormButtonClickBase(Control control, SFormValue parentFormValue, String key, View parentView) {
        this(control, parentFormValue, key);
        this.parentView = parentView;
    }

    protected Control getControl() {
        return control;
    }

    protected SFormValue getParentFormValue() {
        return parentFormValue;
    }

    /**
     * Picks the data item: a container control shares the parent's own item instance, any other
     * control gets an empty child of it, and a parent with no item gives an empty item. The parent
     * link, control value, parent control id and key are set only when a parent form value exists.
     */
    SFormValue createFormValue() {
        SFormValue form = new SFormValue(control.getControlId());
        if (parentFormValue != null) {
            DatasourceItem datasourceItem;
            if (parentFormValue.getDatasourceItem() != null) {
                if (control.isControlContainer()) {
                    datasourceItem = parentFormValue.getDatasourceItem();
                } else {
                    datasourceItem = DatasourceItem.createEmptyChild(parentFormValue.getDatasourceItem(), null);
                }
            } else {
                datasourceItem = DatasourceItem.createEmpty();
            }
            form.setDatasourceItem(datasourceItem);
            form.setParentValue(parentFormValue);
            form.addControlValue(parentFormValue);
            form.setParentControlId(parentFormValue.getControlId());
            form.setKey(key);
        }

        // We set dataSourceId of the form dataSourceItem.
        if (control instanceof UniversalForm) {
            UniversalForm uniForm = (UniversalForm) control;
            FormAction action = uniForm.getDataSourceAction();

            if (action != null) {
                int dsId = action.getDataSourceId();
                // For a container control this item is the parent's own instance, so the parent's
                // data source id changes too.
                form.getDatasourceItem().setDataSourceId(dsId);

                // An ADD submission opened from an advanced list into the same data source starts
                // pre-filled. For example, with a parent item and a form action both on data
                // source 5, every parent value is copied in, overwriting keys the new item already
                // has.
                if (this.parentView instanceof SAdvancedListView
                        && DataSourceEnums.SubmissionType.ADD.equals(action.getSubmissionType())
                        && this.parentFormValue.getDatasourceItem() != null
                        && dsId == this.parentFormValue.getDatasourceItem().getDataSourceId()) {
                    // Set parent data item values
                    form.getDatasourceItem().getValues().putAll(this.parentFormValue.getDatasourceItem().getValues());
                }
            }
        }
        return form;
    }

    /**
     * Counts only plain buttons, meaning neither a UniversalForm nor a container, and only when
     * interstitial settings exist and enable ads on custom button views. The counter is read,
     * incremented by one and written back.
     */
    void updateBoundsCount() {
        if (!(control instanceof UniversalForm) && !control.isControlContainer()) {
            InterstitialAdSettings settings = GlobalApplication.getInstance().getAppConfig().getInterstitialAdSettings();
            if (settings != null && settings.isShowAdsOnCustomButtonViews()) {
                int count = NorranexApplication.getInstance().getAdBoundsCount() + 1;
                NorranexApplication.getInstance().setAdBoundsCount(count);
            }
        }

    }
}
