/*
 * Writes a submitted form into a configured data source, either as one record or, in
 * multiple-adding mode, as one record per table-input row. run picks the path from the action.
 * Each path looks for a relationship between the target data source and the form item's parent,
 * and callSubmit uses it to link the record to that parent, through a child id field or a
 * junction-table row, before sendToDatasource does the write. sendToDatasource builds a field map
 * from the form values, fills blank parent-side ids of child relationships, and then updates the
 * existing item or adds a new one. After a successful write it continues into table-input and
 * table-selection rows through sendToChildDatasource, which calls back into callSubmit. The form
 * value's datasource item is shared state: it decides between update and add, and after an add it
 * is replaced by the newly built item.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.AbstractTableInput;
import com.solrafen.norranex.config.controls.AddressInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.HasFieldId;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.TableSelectionControl;
import com.solrafen.norranex.config.controls.dynamic.ListInputAddEditForm;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DataSourceUtils;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.DsValueMapper;
import com.solrafen.norranex.config.database.adapter.DatasourceItemAdapter;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.database.query.DataSourceOperationResult;
import com.solrafen.norranex.config.database.query.RemoveDataQuery;
import com.solrafen.norranex.config.database.relationship.Relationship;
import com.solrafen.norranex.config.database.relationship.RelationshipUtils;
import com.solrafen.norranex.config.datasource.DataSourceEnums.SubmissionType;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SPdfFormValue;
import com.solrafen.norranex.config.values.STableInputValue;
import com.solrafen.norranex.config.values.STableSelectionValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.network.exceptions.NetworkException;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.norranex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Task for sending to datasource
 */
class SendToDatasourceTask extends FormSubmitTask {
    /**
     * Source of every lookup of data sources and controls by id; it is assigned only in the
     * constructor.
     */
    private Config config;

    public SendToDatasourceTask(Config config,
            FormAction action,
            SFormValue formValue) {
        super(action, formValue);
        this.config = config;
    }

    /**
     * The parent id is taken from the task's own form value, not from sFormValue. It is read from
     * the form item's parent item, or a fresh guid is used, and no extra values are passed. In
     * multiple adding every row therefore resolves it from the same parent item.
     */
    private ActionResult callSubmit(Relationship relationship, DataSource dataSource, SFormValue sFormValue, FormAction action) throws IOException {
        return callSubmit(relationship, dataSource, sFormValue,
                getFieldValueForParentDatasourceRelation(relationship.getParentIdField(), getFormValue(), Utils.guid()),
                null, action);
    }

    /**
     * сохраняет в дочерний датасорс
     */
    private ActionResult callSubmit(Relationship relationship, DataSource dataSource, SFormValue sFormValue, String parentId, Map extraValues, FormAction action) throws IOException {
        // Stays a failed result when the junction row cannot be added, and for any relationship
        // type not listed below.
        ActionResult result = new ActionResult(false);
        // For one-to-one and one-to-many, parentId is written into the relationship's child id
        // field of the record. For many-to-many, a junction row pairing parentId with the related
        // id is added first, and the record is written only if that add succeeds.
        switch (relationship.getType()) {
            case ONE_TO_ONE:
            case ONE_TO_MANY:
                String parentIdField = relationship.getChildIdField();
                result = sendToDatasource(dataSource.getId(), sFormValue, parentIdField, parentId, extraValues, action);
                break;

            case MANY_TO_MANY:
                int junctionTable = relationship.getJunctionTableId();
                String relatedIdField = relationship.getChildIdField();
                // The same related id goes into the junction row and into the record's id field,
                // so the two stay linked; a fresh guid is the last fallback.
                String relatedId = getFieldValueForChildDatasourceRelation(relationship.getChildDataSourceId(),
                        relatedIdField, sFormValue, Utils.guid(), extraValues);
                {
                    Map row = new HashMap();
                    row.put("currentId", parentId);
                    row.put("relatedId", relatedId);
                    // If the junction row cannot be added, the record itself is not written and
                    // the failed result carries the message.
                    if (DataSourceManager.getInstance().add(junctionTable, row).isSuccess()) {
                        result = sendToDatasource(dataSource.getId(), sFormValue, relatedIdField, relatedId, extraValues, action);
                    } else {
                        Timber.e("Can`t add record to junction table: " + junctionTable);
                        result.setResult("Can`t add record to junction table: " + junctionTable);
                    }
                }
                break;
        }
        return result;
    }

    /**
     * Returns the text of the first form value whose control maps, for data source dsId, to
     * fieldName, or null when none does. Controls that are not HasFieldId are skipped silently,
     * and those returning a null field id are logged and skipped.
     */
    private String findValue(int dsId, SFormValue formValue, String fieldName) {
        for (SValue value : formValue.getValues()) {
            String controlId = value.getControlId();
            Control control = config.getControlById(controlId);
            if (control instanceof HasFieldId) {
                FieldId fieldId = ((HasFieldId) control).getFieldId();
                if (fieldId != null) {
                    if (StringUtils.equals(fieldId.getId(dsId), fieldName)) {
                        return value.toString();
                    }
                } else {
                    Timber.e("Field is NULL for control:" + controlId + " parentFieldId:" + fieldName + " datasource:" + dsId);
                }
            }
        }
        return null;
    }

    /**
     * Null when the item is null or has no entry for fieldName; otherwise the typed value is
     * turned into text by DsValueMapper.
     */
    private String findValue(DatasourceItem datasourceItem, String fieldName) {
        if (datasourceItem != null) {
            Map<String, DsValue> datasourceItemValues = datasourceItem.getValues();
            if (datasourceItemValues.containsKey(fieldName)) {
                return DsValueMapper.toString(datasourceItemValues.get(fieldName));
            }
        }
        return null;
    }

    /**
     * The value is cast to String, so the map is expected to hold string values.
     */
    private String findValue(Map values, String fieldName) {
        if (values != null && !values.isEmpty() && values.containsKey(fieldName)) {
            return (String) values.get(fieldName);
        }
        return null;
    }

    /**
     * Tries four sources in order: form values mapped for childId, the form's own datasource item,
     * the supplied map, and finally guid; a blank result at any step falls through to the next.
     * For example, a form value of "  " for idField is blank, and if the item and map also lack
     * the field, guid is returned. The from variable only feeds the debug log.
     */
    private String getFieldValueForChildDatasourceRelation(int childId, String idField, SFormValue sFormValue, String guid, Map values) {
        String result = findValue(childId, sFormValue, idField);
        String from;
        if (StringUtils.isBlank(result)) {
            result = findValue(sFormValue.getDatasourceItem(), idField);
            from = "Data source item";
        } else {
            from = "Form value";
        }

        if (StringUtils.isBlank(result)) {
            result = findValue(values, idField);
            from = "Relation";
        }

        if (StringUtils.isBlank(result)) {
            result = guid;
            from = "Guid";
        }

        Timber.d("Relation: " + from + " : " + idField + " : " + result);

        return result;
    }

    /**
     * Only null falls back to guid here, so an empty string found on the parent item is returned
     * as is, unlike the blank checks in the child variant.
     */
    private String getFieldValueForParentDatasourceRelation(String parentIdField, SFormValue sFormValue, String guid) {
        String result = null;
        String from = null;

        if (sFormValue.getDatasourceItem() != null && sFormValue.getDatasourceItem().getParentItem() != null) {
            result = findValue(sFormValue.getDatasourceItem().getParentItem(), parentIdField);
            from = "Data source";
        }

        if (result == null) {
            result = guid;
            from = "Guid";
        }

        Timber.d("Relation: " + from + " : " + parentIdField + " : " + result);

        return result;
    }

    /**
     * Создает мапу с old-значениями для дочерних сабмитов
     */
    private Map getOldChildValues(DatasourceItem datasourceItem, List values) {
        // The returned map holds raw values of the item's visible fields that the form did not set
        // itself. It reaches sendToDatasource as extra values, which are merged over the form's
        // values, so leaving out form-set fields keeps the form's new values. A null or empty item
        // gives null, which sendToDatasource treats as no extra values.
        if (datasourceItem != null && !datasourceItem.isEmpty()) {
            Map result = new HashMap();
            Map<String, String> datasourceValues = DataSourceUtils.getDatasourceValues(config, datasourceItem.getDataSourceId(), values);
            DataSource dataSource = config.getDataSourceById(datasourceItem.getDataSourceId());
            Map<String, String> rowValues = datasourceItem.getRawValues();
            for (Map.Entry<String, String> rowValue : rowValues.entrySet()) {
                String fieldId = rowValue.getKey();
                // Fields unknown to the data source or marked hidden are not carried over.
                DataField df = dataSource.getFieldById(fieldId);//нашли для того, что бы определить что поле не hidden. можно как-нибудь быстрее?
                if (df != null && !df.isHidden()) {
                    if (!datasourceValues.containsKey(fieldId)) { // если форма так-же изменила значение этого же поля - то не нужно его подставлять в old
                        result.put(fieldId, rowValue.getValue());
                    }
                }
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * The parent side is the data source of the form item's parent, or the item's own data source
     * when it has no parent; the form value must carry a datasource item. Any exception from the
     * lookup is logged and gives null, so the form is then submitted without a parent link.
     */
    private Relationship getRelationship(DataSource dataSource, SFormValue sFormValue) {
        DatasourceItem parent = sFormValue.getDatasourceItem().getParentItem();
        Integer parentDsId = parent != null ? parent.getDataSourceId() : sFormValue.getDatasourceItem().getDataSourceId();
        DataSource parentDataSource;
        if (parentDsId != null && (parentDataSource = config.getDataSourceById(parentDsId)) != null) {
            try {
                return RelationshipUtils.getCommonRelationship(dataSource, parentDataSource);
            } catch (Exception e) {
                Timber.e("unable submit to child. Start submit without parent");
            }
        }
        return null;
    }

    /**
     * Удаляет дочерние значения
     */
    private void removeChildren(Relationship relationship, String currentId, Collection rows) {
        // Any exception is logged and swallowed, so the caller still writes the new child rows.
        try {
            String idField = relationship.getChildIdField();
            int childId = relationship.getChildDataSourceId();
            // One-to-one and one-to-many remove every child row whose id field equals currentId.
            // Many-to-many removes the junction rows for currentId, then the child rows whose id
            // field matches one of the ids held in the rows' items.
            switch (relationship.getType()) {
                case ONE_TO_ONE:
                case ONE_TO_MANY:
                    DataSourceManager.getInstance().removeAll(childId, idField, currentId);
                    break;
                case MANY_TO_MANY:
                    int junctionTableId = relationship.getJunctionTableId();
                    DataSourceManager.getInstance().removeAll(junctionTableId, "currentId", currentId);
                    List<String> ids = new ArrayList<>();
                    for (Object row : rows) {
                        // Each row must be an SFormValue with a datasource item. The id is read
                        // here, before sendToChildDatasource replaces that item.
                        Map dsValues = ((SFormValue) row).getDatasourceItem().getRawValues();
                        ids.add((String) dsValues.get(idField));
                    }
                    // No rows means no child rows to remove; createForValues refuses an empty list.
                    if (!ids.isEmpty()) {
                        DataSourceManager.getInstance().removeSync(RemoveDataQuery.createForValues(childId, idField, ids));
                    }
                    break;
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Adds one record per row of every table-input value on the form, each linked to the form's
     * parent item when a relationship is found. Any mode other than add throws, and run turns that
     * into a failed result.
     */
    private ActionResult sendMultipleToDatasource(int dataSourceId, FormAction action) throws Exception {
        SFormValue formValue = getFormValue();
        // only the new-record mode is supported here
        if (formValue.getMode() != SFormValue.MODE_ADD) {
            throw new Exception("Update mode not available in multiple adding");
        }

        List<SFormValue> rows = new ArrayList<>();
        DataSource dataSource = config.getDataSourceById(dataSourceId);
        for (SValue element : formValue.getValues()) {
            if (element instanceof STableInputValue) {
                rows.addAll(((STableInputValue) element).getRows());
            }
        }

        DatasourceItem initialItem = formValue.getDatasourceItem().getParentItem();
        // All rows share the form item's parent. Without a parent, the item's own data source is
        // used to find the relationship; the form value must carry a datasource item.
        Integer parentDsId = initialItem != null ? initialItem.getDataSourceId() : formValue.getDatasourceItem().getDataSourceId();

        Relationship relationship = null;
        if (parentDsId != null) {
            // Unlike in getRelationship, an exception from this lookup is not caught here and ends
            // the whole submit in run.
            relationship = RelationshipUtils.getCommonRelationship(dataSource, config.getDataSourceById(parentDsId));
        }

        // With no rows this success is returned. The first failed row's result is kept,
        // otherwise the last row's result is reported.
        ActionResult result = new ActionResult(true);
        for (SFormValue row : rows) {
            ActionResult rowResult;
            if (row.getDatasourceItem() == null) {
                // Rows without an item get an empty child item for dataSourceId under the parent
                // item, so the later calls have an item to read and set.
                row.setDatasourceItem(DatasourceItem.createEmptyChild(initialItem, dataSourceId));
            }
            if (relationship != null) {
                row.getDatasourceItem().setParentItem(initialItem);
                rowResult = callSubmit(relationship, dataSource, row, action);
            } else {
                rowResult = sendToDatasource(dataSourceId, row, null, null, null, action);
            }
            // Trace for rows A ok, B failed, C ok: result becomes A's, then B's; C's is not taken
            // because result is no longer successful, so B's result is returned.
            if (result.isSuccess()) {
                result = rowResult;
            }
        }
        return result;
    }

    /**
     * Сохранение значений из TableInputControl в дочерний datasource
     */
    private void sendToChildDatasource(int parentDataSourceId, Map parentDsValues, int childDataSourceId,
            Collection rows, boolean isTableInput, int mode) throws IOException {
        // Finds the relationship from the child to the parent data source and writes each row
        // through callSubmit. The parent id comes from the parent record's field map, under the
        // relationship's parent id field. Nothing happens when no relationship exists.
        DataSource childDataSource = config.getDataSourceById(childDataSourceId);
        Relationship relationship = RelationshipUtils.getCommonRelationship(childDataSource, config.getDataSourceById(parentDataSourceId));
        if (relationship != null) {
            String currentId = (String) parentDsValues.get(relationship.getParentIdField());
            // Table-input rows replace the existing children, so old children for currentId are
            // removed first; table-selection rows are only added.
            if (isTableInput) {
                removeChildren(relationship, currentId, rows);
            }
            FormAction action = null;
            for (Object row : rows) {
                SFormValue value = (SFormValue) row;
                Map oldValues = null;
                // old values are kept only when updating an existing record
                if (isTableInput && SFormValue.MODE_EDIT == mode) {
                    // Read before the item is replaced below, since getOldChildValues needs the
                    // row's loaded item.
                    oldValues = getOldChildValues(value.getDatasourceItem(), value.getValues());
                }
                // The loaded item is replaced after its old values and ids were read;
                // sendToDatasource then chooses between add and update from this replacement.
                value.setDatasourceItem(DatasourceItem.createEmpty());
                // With a null action, the child write has no submission type and also writes its
                // own nested rows on success. The returned result is ignored, so a failed row
                // neither stops the others nor changes the parent's result.
                callSubmit(relationship, childDataSource, value, currentId, oldValues, action);
            }
        }
    }

    /**
     * Submits the task's form, through callSubmit when getRelationship finds a relationship,
     * otherwise with no parent field.
     */
    private ActionResult sendToDatasource(int dataSourceId, FormAction action) throws IOException {
        SFormValue formValue = getFormValue();
        DataSource dataSource = config.getDataSourceById(dataSourceId);
        Relationship relationship = getRelationship(dataSource, formValue);

        if (relationship != null) {
            return callSubmit(relationship, dataSource, formValue, action);
        } else {
            return sendToDatasource(dataSourceId, formValue, null, null, null, action);
        }
    }

    /**
     * Отправляет форму в data source
     */
    private ActionResult sendToDatasource(int dataSourceId, SFormValue formValue, String fieldName, String fieldValue, Map extraValues, FormAction action) throws IOException {
        // fieldName and fieldValue come from callSubmit, and are applied after extraValues, so
        // they override both the extra values and the form's own values.
        Timber.d("Submit to datasource:" + formValue.toString());
        ActionResult actionResult = new ActionResult();
        DataSource dataSource = config.getDataSourceById(dataSourceId);

        if (dataSource != null) {
            DataSourceOperationResult result;
            SubmissionType submissionType = action != null ? action.getSubmissionType() : null;
            DatasourceItem datasourceItem = formValue.getDatasourceItem();
            DatasourceItem parentItem = datasourceItem != null ? datasourceItem.getParentItem() : null;
            // A copy of the form values, used to build the field map and later to collect table
            // rows.
            Collection<SValue> sValues = new LinkedList(formValue.getValues());
            Map<String, String> values;
            Control control = config.getControlById(formValue.getControlId());
            // The mapping depends on the form's control: table selections, PDF forms and address
            // list inputs each have their own mapping, and everything else uses the generic one.
            if (control instanceof TableSelectionControl) {
                TableSelectionControl selectionControl = (TableSelectionControl) control;
                values = DataSourceUtils.getDatasourceValuesFromTableSelection(selectionControl, sValues);
            } else if (PdfFormControl.isPdfFormControl(control)) {
                PdfFormControl pdfFormControl = PdfFormControl.getPdfControl(control);
                // The PDF value is read twice: with the extra flag to build the field map, and
                // without it to take its datasource item. That item replaces the form's item for
                // the update-or-add choice.
                SPdfFormValue pdfFormSValue = (SPdfFormValue) formValue.getValueByControlId(pdfFormControl.getControlId(), true);
                values = DataSourceUtils.getDatasourceValuesFromPdfForm(config, pdfFormControl, pdfFormSValue);
                SPdfFormValue pdfFormValue = (SPdfFormValue) formValue.getValueByControlId(pdfFormControl.getControlId());
                datasourceItem = pdfFormValue.getDataSourceItem();
            } else if (control instanceof ListInputAddEditForm // several equal Address Inputs on one screen
                    && ((ListInputAddEditForm) control).getListInputControl() instanceof AddressInput) {
                values = DataSourceUtils.getDatasourceValuesWithUserId(config, dataSourceId, sValues);
            } else {
                values = DataSourceUtils.getDatasourceValues(config, dataSourceId, sValues);
            }

            if (extraValues != null) {
                values.putAll(extraValues);
            }

            if (fieldName != null && fieldValue != null) {
                values.put(fieldName, fieldValue);
            }

            // One guid is drawn before the loop, so every blank parent-side id field of this
            // record that falls back to a guid gets the same value. Relationships whose child data
            // source is missing are only logged.
            List<Relationship> childRelationships = RelationshipUtils.getChildRelationships(dataSource);
            String guid = Utils.guid();
            // зависимые отношения
            for (Relationship r : childRelationships) {
                String fName = r.getParentIdField();
                int childDataSourceId = r.getChildDataSourceId();
                if (config.getDataSourceById(childDataSourceId) != null) {
                    String relatedId = values.get(fName);// если в related form и до этого значение было - то не переопределяю его
                    if (StringUtils.isBlank(relatedId)) {
                        values.put(fName, getFieldValueForChildDatasourceRelation(childDataSourceId, fName, formValue, guid, extraValues));
                    }
                } else {
                    Timber.e("Related datasource isn't exists: DS=" + dataSourceId + " Related DS=" + childDataSourceId);
                }
            }

            // An update needs a non-empty item of this same data source with a primary key, and an
            // action whose submission type is unset or UPDATE. Anything else adds a new record;
            // for example, an item with a key but from another data source leads to an add.
            if (datasourceItem != null && !datasourceItem.isEmpty()
                    && datasourceItem.getDataSourceId() == dataSourceId
                    && StringUtils.isNotBlank(datasourceItem.getPrimaryKey())
                    && (submissionType == null || submissionType == SubmissionType.UPDATE)) {
                result = DataSourceManager.getInstance().update(datasourceItem.getDataSourceId(), datasourceItem.getPrimaryKey(), values);
                if (result.isSuccess()) {// Fill item
                    // The written values are copied into the existing item so that it matches the
                    // stored record.
                    for (Map.Entry<String, String> stringStringEntry : values.entrySet()) {
                        DatasourceItemAdapter.fillDataSourceItem(dataSource, datasourceItem, stringStringEntry.getKey(), stringStringEntry.getValue());
                    }
                }
            } else {
                // Cleared first so that a failed add leaves no stale item. On success, a new item
                // holding the written values and the original parent item takes its place.
                formValue.setDatasourceItem(null); // clean previous value
                result = DataSourceManager.getInstance().add(dataSource.getId(), values);
                if (result.isSuccess()) {// Fill item
                    DatasourceItem item = new DatasourceItem();
                    for (Map.Entry<String, String> stringStringEntry : values.entrySet()) {
                        DatasourceItemAdapter.fillDataSourceItem(dataSource, item, stringStringEntry.getKey(), stringStringEntry.getValue());
                    }
                    item.setDataSourceId(dataSource.getId());
                    item.setParentItem(parentItem);
                    formValue.setDatasourceItem(item);
                }
            }

            Timber.d(result.toString());

            // Child rows are written only after this record succeeded, so they can read its id
            // fields from values; the action can turn this off.
            if (result.isSuccess() && (action == null || action.shouldSubmitToChildDataSources())) {
                // Rows are grouped by target child data source, so each table-input group gets a
                // single delete-and-rewrite.
                Map<Integer, List> tSelectionControls = new HashMap<>();
                Map<Integer, List> tInputControls = new HashMap<>();
                for (SValue value : sValues) {
                    List rows;
                    if (value instanceof STableSelectionValue) {
                        // Table selections go to the control's submit data source, and table
                        // inputs go to the control's own data source.
                        int submitDataSourceId = ((TableSelectionControl) config.getControlById(value.getControlId())).getSubmitDataSourceId();
                        STableSelectionValue tsValue = (STableSelectionValue) value;
                        rows = tSelectionControls.get(submitDataSourceId);
                        if (rows == null) {
                            rows = new ArrayList();
                            tSelectionControls.put(submitDataSourceId, rows);
                        }
                        rows.addAll(tsValue.getRows());
                    } else if (value instanceof STableInputValue) {
                        AbstractTableInput tableInput = (AbstractTableInput) config.getControlById(value.getControlId());
                        STableInputValue tiValue = (STableInputValue) value;
                        int submitDataSourceId = tableInput.getDataSourceId();
                        rows = tInputControls.get(submitDataSourceId);
                        if (rows == null) {
                            rows = new ArrayList();
                            tInputControls.put(submitDataSourceId, rows);
                        }
                        rows.addAll(tiValue.getRows());
                    }
                }

                // Table-input groups are written before table-selection groups.
                for (Integer childDataSourceId : tInputControls.keySet()) {
                    sendToChildDatasource(dataSource.getId(), values, childDataSourceId, tInputControls.get(childDataSourceId), true, formValue.getMode());

                }

                for (Integer childDataSourceId : tSelectionControls.keySet()) {
                    sendToChildDatasource(dataSource.getId(), values, childDataSourceId, tSelectionControls.get(childDataSourceId), false, formValue.getMode());
                }
            } else {
                Timber.e("Can`t add record to datasource: " + dataSourceId + " " + values.toString());
            }

            // Only the success flag is carried over; the operation result's details appear only in
            // the log.
            actionResult.setSuccess(result.isSuccess());

            return actionResult;
        } else {
            actionResult.setSuccess(false);
            actionResult.setResult("DataSource not found with id = " + dataSourceId);
        }
        return actionResult;
    }

    @Override
    public boolean canRunOffline() {
        return true;
    }

    @Override
    public void run() {
        // Exceptions from either path end here. A NetworkException becomes a network error result
        // and any other exception a failed result with its message; only the normal path calls
        // setSuccessfullyFinished.
        FormAction action = getAction();
        ActionResult result;
        try {
            if (action.isMultipleAdding()) {
                result = sendMultipleToDatasource(action.getDataSourceId(), action);
            } else {
                result = sendToDatasource(action.getDataSourceId(), action);
            }
            setSuccessfullyFinished(result.isSuccess());
            setActionResult(result);
        } catch (NetworkException e) {
            Timber.e(e);
            result = NetworkErrorActionResult.from(e);
            result.setResult(e.getMessage());
            setActionResult(result);
        } catch (Exception e) {
            Timber.e(e);
            result = new ActionResult(false);
            result.setResult(e.getMessage());
            setActionResult(result);
        }
    }
}
