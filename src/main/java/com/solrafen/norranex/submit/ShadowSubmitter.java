/*
 * Fills in a form's control values and submits the form synchronously on the calling thread.
 * submit() collects the controls from all pages into a map by control id and builds a fresh form
 * value. It then adds auto-filled values, plus datasource-derived or default values, and runs
 * every formula through a manager whose scheduler works on the current thread. Recalculated values
 * come back through the two listener methods and are written into both this form value and the
 * manager's own. execute() then packs the actions and values into a SubmitFormData for
 * SyncFormSubmit, so it depends on submit() having built the form value first.
 */
package com.solrafen.norranex.submit;

import android.os.Looper;

import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.DataSourceUtils;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.DsValueMapper;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.config.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SValueFactory;
import com.solrafen.norranex.formulas.ControlValueFormulasManager;
import com.solrafen.norranex.formulas.ResultHandler;
import com.solrafen.norranex.formulas.tasks.FormulasCurrentThreadScheduler;
import com.solrafen.norranex.formulas.tasks.FormulasHandler;
import com.solrafen.norranex.ui.view.form.FormDatasourceItemAutoFiller;
import com.solrafen.norranex.ui.view.form.FormFieldsAutoFiller;
import com.solrafen.norranex.utils.SubmitUtils;
import com.solrafen.norranex.utils.Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recalculate all and run data submission without any UI.
 */
public class ShadowSubmitter implements ResultHandler.OnValueRecalculatedListener,
        ResultHandler.OnDefaultValueRecalculatedListener {
    private final UniversalForm control;
    private Looper looper;
    private ControlValueFormulasManager formulasManager;
    private Map controls;
    private SFormValue formValue;

    public ShadowSubmitter(UniversalForm control, Looper looper) {
        this.control = control;
        this.looper = looper;
    }

    /**
     * Keys each control by its id, so if two controls share an id, the one met later wins. A form
     * with null or no pages gives an empty map, and submit() then fills and recalculates nothing.
     */
    private Map getAllControls(UniversalForm control) {
        Map result = new HashMap();
        List allPages = control.getPages();
        if (allPages == null || allPages.isEmpty()) {
            return result;
        }
        for (NorranexPage page : (List<NorranexPage>) allPages) {
            for (Control c : (List<Control>) page.getControls()) {
                result.put(c.getControlId(), c);
            }
        }
        return result;
    }

    /**
     * Always starts from an empty datasource item. The mode becomes edit only when the form's
     * datasource action has submission type ADD or UPDATE; any other type, or no action at all,
     * keeps the mode the SFormValue constructor set.
     */
    private SFormValue getFormValue(UniversalForm form) {
        DatasourceItem currentItem = makeDatasourceItem();
        SFormValue formValue = new SFormValue(form.getControlId());
        formValue.setDatasourceItem(currentItem);
        FormAction dataSourceAction = form.getDataSourceAction();
        if (dataSourceAction != null) {
            switch (dataSourceAction.getSubmissionType()) {
                case ADD:
                case UPDATE:
                    formValue.setMode(SFormValue.MODE_EDIT);
            }
        }
        return formValue;
    }

    private DatasourceItem makeDatasourceItem() {
        return DatasourceItem.createEmpty();
    }

    /**
     * Default-value results are handled exactly like ordinary recalculated values.
     */
    public void defaultValueRecalculated(String controlId, SValue value) {
        valueRecalculated(controlId, value);
    }

    /**
     * Submits whatever formValue holds when called, so it must follow submit(). A form with no
     * action list returns before anything is sent. The submission is always flagged online and
     * runs synchronously on this thread.
     */
    public void execute() {
        List action = SubmitUtils.getFormAction(control);
        if (action == null) {
            return;
        }
        SubmitUtils.clearActions(action, control, this.formValue);
        SubmitInfoRecord info = SubmitUtils.getSubmitInfo();
        SubmitFormData formData = new SubmitFormData(control);
        formData.setActions(action);
        formData.setFormValue(this.formValue);
        formData.setSubmitInfo(info);
        // Each call gets a fresh request id.
        formData.setFormRequestId(Utils.guid());
        formData.setReportType(FormSubmitTaskRecord.UserChosenReportType.DEFAULT);
        SyncFormSubmit submit = new SyncFormSubmit();
        submit.submit(formData, true);
    }

    public void submit() {
        // Controls and the form value are rebuilt on every call, so a repeated submit() starts
        // again from empty values.
        controls = getAllControls(control);
        formValue = getFormValue(control);
        FormFieldsAutoFiller filler = new FormFieldsAutoFiller();
        // Auto-filled values go in first, and they win over the per-control values below, because
        // the loop only fills controls that still have no value.
        List autoFillValues = filler.getAutoFillValues(control, (Map) formValue.getDsSearchFilters());
        formValue.addControlValues(autoFillValues);
        FormDatasourceItemAutoFiller autoFiller = new FormDatasourceItemAutoFiller(0);
        DatasourceItem item = autoFiller.getAutoFillDatasourceItem(control,
                formValue.getDatasourceItem(), formValue.getMode(),
                (Map) formValue.getDsSearchFilters());
        // When an auto-filled datasource item exists, the value is mapped from that item's field
        // for the control, and a control with nothing mappable is left without a value. Without an
        // item, a default value is created from the form's own empty datasource item.
        for (Control c : (Collection<Control>) controls.values()) {
            SValue value = formValue.getValueByControlId(c.getControlId());
            if (value == null) {
                if (item != null) {
                    value = DsValueMapper.getSValues(c,
                            DataSourceUtils.getDatasourceFieldIdForControl(c,
                                    item.getDataSourceId()), item.getValues());
                    if (value == null) {
                        continue;
                    }
                } else {
                    value = SValueFactory.createControlValue(c, formValue.getDatasourceItem());
                }
                formValue.addControlValue(value);
            }
        }

        // The handler uses a current-thread scheduler, and both listeners point back to this
        // object, so recalculated values are written in through valueRecalculated.
        FormulasHandler handler = new FormulasHandler(new FormulasCurrentThreadScheduler());
        formulasManager = new ControlValueFormulasManager(controls.values(), formValue, handler);
        formulasManager.setValueRecalculatedListener(this);
        formulasManager.setDefaultValueRecalculatedListener(this);
        formulasManager.recalculateAll();
        execute();
    }

    /**
     * Writes the new value into both the local form value and the manager's form value so the two
     * stay in step. Does nothing until submit() has built formValue, or for a null result.
     */
    public void valueRecalculated(String controlId, SValue value) {
        Control control = (Control) controls.get(controlId);

        if (formValue != null && value != null) {
            value.setEmpty(false);
            formValue.addControlValue(value);
            formulasManager.getFormValue().addControlValue(value);
        }
    }
}
