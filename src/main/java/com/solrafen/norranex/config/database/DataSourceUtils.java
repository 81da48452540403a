/*
 * Turns form values (SValue objects) into string maps for datasources, custom commands and table
 * selections, and builds ready-made select and update queries. Each mapping method looks up the
 * control behind a value, picks a branch by control and value type, and writes plain strings under
 * the matching key. Keys are datasource field ids, control names or submit ids, and date values
 * are formatted to UTC. The OAuth and sync helpers read the current Config from the
 * GlobalApplication singleton each time they are called. getDatasourceValuesWithUserId runs
 * getDatasourceValues first and then adds the user id on top of its map.
 */
package com.solrafen.norranex.config.database;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.controls.AdvancedLabel;
import com.solrafen.norranex.config.controls.CalculatedField;
import com.solrafen.norranex.config.controls.CodeInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.controls.DatetimeInput;
import com.solrafen.norranex.config.controls.DocumentUploadInput;
import com.solrafen.norranex.config.controls.HasFieldId;
import com.solrafen.norranex.config.controls.Label;
import com.solrafen.norranex.config.controls.LocationInput;
import com.solrafen.norranex.config.controls.MultiplePhotoInput;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.PdfFormDataMapping;
import com.solrafen.norranex.config.controls.TableSelectionControl;
import com.solrafen.norranex.config.controls.TableSelectionDataMapping;
import com.solrafen.norranex.config.controls.VideoInput;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.database.query.UpdateDataQuery;
import com.solrafen.norranex.config.values.SCalendarValue;
import com.solrafen.norranex.config.values.SCodeValue;
import com.solrafen.norranex.config.values.SDocumentValue;
import com.solrafen.norranex.config.values.SFileValue;
import com.solrafen.norranex.config.values.SImageValue;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.config.values.SPdfFormValue;
import com.solrafen.norranex.config.values.SPhotoSetValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SVideoValue;
import com.solrafen.norranex.config.values.mapper.LocationValueMapper;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;
import com.solrafen.norranex.network.NorranexApiClient;
import com.solrafen.norranex.network.commands.LogoutOAuthCommand;
import com.solrafen.norranex.ui.view.PDFForms.FieldType;
import com.solrafen.norranex.ui.view.PDFForms.PdfField;
import com.solrafen.norranex.utils.DateTimeUtils;
import com.solrafen.norranex.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public abstract class DataSourceUtils {

    public static int ERROR_CUSTOM = -100;

    /**
     * Guava predicate that picks, from a PDF form's fields, the one a mapping's input field id
     * points at. The special id "signatureField" matches any field of SIGNATURE type whatever its
     * name. Any other id must equal the field name exactly. A radio group holds several PdfFields
     * with the same name, so only the option whose enableValue equals its current value passes.
     * For example, radio fields "gender" with enableValue "M" and "F" and value "F" yield only the
     * "F" field.
     */
    private static class MappedFieldsPredicate implements Predicate<PdfField> {
        private String inputFieldId;

        public MappedFieldsPredicate(String inputFieldId) {
            this.inputFieldId = inputFieldId;
        }

        @Override
        public boolean apply(PdfField input) {
            boolean result = false;

            if("signatureField".equals(inputFieldId)) {
                // If this PDFField is input value and type is signature - we found it!
                result = FieldType.SIGNATURE.equals(input.itemType);
            } else {
                // Or if it's just normal field
                result = input.name != null && input.name.equals(inputFieldId);
            }

            if(result && input.itemType == FieldType.RADIO) {
                // check for radio element with same values
                result = Objects.equal(input.enableValue, input.value);
            }

            return result;
        }
    }

    /**
     * Same 31-multiplier polynomial as String.hashCode, but null gives 0 instead of throwing, and
     * overflow wraps silently. For "ab": h = 31*0+97 = 97, then 31*97+98 = 3105.
     */
    private static int hashCode(String str) {
        int h = 0;
        if (str != null) {
            for (char c : str.toCharArray()) {
                h = 31 * h + c;
            }
        }
        return h;
    }

    /**
     * Numeric strings keep their own value ("42" gives 42, "-7" gives -7). Anything parseInt
     * rejects, including null, falls back to the string hash. Numeric and text keys can therefore
     * collide: "3105" and "ab" both give 3105.
     */
    public static int hashForStringKey(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return hashCode(str);
        }
    }

    /**
     * Collects every configured datasource whose web settings have oAuthMode "user". Datasources
     * without web settings are skipped. With no loaded config, an immutable empty list is
     * returned.
     */
    private static List getDataSourceWithOAuth() {
        List result = new ArrayList();
        Config config = GlobalApplication.getInstance().getAppConfig();
        if (config == null) {
            return Collections.emptyList();
        }
        Collection dataSources = config.getDataSources().values();
        DataSource datasource;

        Iterator iterator = dataSources.iterator();
        while (iterator.hasNext()) {
            datasource = (DataSource) iterator.next();
            if (datasource.getWebSettings() != null && "user".equals(datasource.getWebSettings().getoAuthMode())) {
                result.add(datasource);
            }
        }

        return result;
    }

    /**
     * True as soon as at least one datasource uses per-user OAuth.
     */
    public static boolean hasDataSourceWithOAuth() {
        return !getDataSourceWithOAuth().isEmpty();
    }

    /**
     * Sends one logout command per per-user OAuth datasource, in sequence, then clears the
     * DataSourceManager cache. The cache is cleared only if there was at least one such
     * datasource. If any step throws, the loop stops, the rest are not logged out, the cache is
     * not cleared, and the error is only logged.
     */
    public static void logoutFromOAuthDataSources() {
        try {
            List datasources = getDataSourceWithOAuth();
            Iterator dsiterator = datasources.iterator();
            DataSource datasource;
            while (dsiterator.hasNext()) {
                datasource = (DataSource) dsiterator.next();

                // User info and processor URL are read again for every datasource, and a fresh
                // command is built each time with this device's id.
                UserLoginInfo userInfo = GlobalApplication.getInstance().getUserInfo();
                String processorUrl = GlobalApplication.getInstance().getProcessorUrl();

                LogoutOAuthCommand command = new LogoutOAuthCommand.Builder(processorUrl).setDatasourceId(datasource.getId())
                        .setDeviceId(Utils.getDeviceId())
                        .setUserId(userInfo.getID())
                        .build();

                NorranexApiClient.getInstance().executeSync(command);
            }
            if(!datasources.isEmpty()) {
                DataSourceManager.getInstance().clearCache();
            }
        } catch (Exception e) {
            Timber.e(e, "on oAuth logout");
        }
    }

    /**
     * Builds a select for all items of the destination datasource that belong to the given parent
     * item. Starting at 0 with page size Integer.MAX_VALUE makes one page hold every child.
     */
    public static SelectDataQuery composeChildDataSourceSelectQuery(DatasourceItem sourceItem, int destDatasourceId) {
        SelectDataQuery query = new SelectDataQuery();

        query.setDataSourceId(destDatasourceId);
        query.setPageSize(Integer.MAX_VALUE);
        query.setStart(0);
        query.setParentDataSourceItem(sourceItem);

        return query;
    }

    /**
     * Builds an update that closes one geotracking session: active becomes "False", startTime is
     * written back unchanged, and stopTime is set to now. Two AND conditions, deviceId equal to
     * this device and sessionId equal to the given id, limit it to this device's session row.
     */
    public static UpdateDataQuery getCloseActiveGeotrackingSessionQuery(int datasourceId,
                                                                        String startTime,
                                                                        String sessionId) {
        UpdateDataQuery result = new UpdateDataQuery();
        result.setDataSourceId(datasourceId);

        Map<String, String> newValues = new HashMap<>();
        newValues.put("active", "False");
        newValues.put("startTime", startTime);

        // The stop time is taken when the query is built, not when it is executed, and is
        // formatted as a UTC DATETIME string.
        String stopTime = DateTimeUtils.formatLocalDateTimeToUTC(DataType.DATETIME, Calendar.getInstance().getTime());
        newValues.put("stopTime", stopTime);

        result.setNewValues(newValues);

        DataField deviceIdField = new DataField();
        deviceIdField.setId("deviceId");
        AdvancedSearchCondition equal = AdvancedSearchCondition.EQUALS;
        String deviceId = Utils.getDeviceId();
        WhereItem deviceIdItem = new WhereItem(deviceIdField, equal, deviceId, "AND");

        DataField sessionIdField = new DataField();
        sessionIdField.setId("sessionId");
        WhereItem sessionIdItem = new WhereItem(sessionIdField, equal, sessionId, "AND");

        result.setWhereItems(Arrays.asList(deviceIdItem, sessionIdItem));

        return result;
    }

    /**
     * Converts SValue-s to Strings and adds the current user id.
     */
    public static Map getDatasourceValuesWithUserId(Config config, int dataSourceId, Collection values) {
        // The user id is added after mapping, so it overwrites any field already keyed
        // "norranex_userid".
        Map result = getDatasourceValues(config, dataSourceId, values);
        result.put("norranex_userid", String.valueOf(GlobalApplication.getInstance().getUserInfo().getID()));

        return result;
    }

    /**
     * Returns null in three cases: dsId is null, the control has no field id, or its id for this
     * datasource is the "don't use" marker. Otherwise it returns the field id the control writes
     * to in that datasource.
     */
    public static String getDatasourceFieldIdForControl(Control control, Integer dsId) {
        if(dsId == null) {
            return null;
        }

        String fieldId = null;
        if(control instanceof HasFieldId) {
            fieldId = ((HasFieldId) control).getFieldId().getId(dsId);
        }

        if(FieldId.isDontUse(fieldId)) {
            return null;
        }

        return fieldId;
    }



    /**
     * Converts SValue-s to Strings keyed by datasource field id.
     */
    public static Map getDatasourceValues(Config config, int dataSourceId, Collection values) {
        // Values whose control is a label are skipped. Each special control branch below ends with
        // continue, so a handled value never reaches the generic HasFieldId branch at the end. An
        // exception stops the loop, but the partly filled map is still returned.
        Map result = new HashMap();
        try {
            String fieldId = null;
            Iterator iterator;
            for (iterator = values.iterator(); iterator.hasNext(); ) {
                SValue value = (SValue) iterator.next();
                fieldId = null;
                // If no control has this id, the lookup yields null, which fails every instanceof
                // test and ends in the "No fieldId" log branch.
                Control control = config.getControlById(value.getControlId());
                //Skip these controls
                if (control instanceof AdvancedLabel || control instanceof  Label) {
                    continue;
                }

                // A location value can fill up to three separate fields: the serialized location,
                // the address description, and the map image path. Each field is written only if
                // it is mapped for this datasource.
                if (control instanceof LocationInput) {
                    SLocationValue locationValue = (SLocationValue) value;
                    LocationInput locationInput = (LocationInput) control;

                    FieldId fieldIdWrap = locationInput.getLocationFieldId();
                    if (!fieldIdWrap.isDontUse(dataSourceId)) {
                        result.put(fieldIdWrap.getId(dataSourceId), LocationValueMapper.toString(locationValue));
                    }

                    fieldIdWrap = locationInput.getAddressFieldId();
                    if (!fieldIdWrap.isDontUse(dataSourceId)) {
                        result.put(fieldIdWrap.getId(dataSourceId), locationValue.getDescription());
                    }

                    fieldIdWrap = locationInput.getMapImageFieldId();
                    // This continue skips only the map image field; the location and address
                    // entries written above stay in the map.
                    if(fieldIdWrap.isDontUse(dataSourceId)) {
                        continue;
                    }

                    fieldId = fieldIdWrap.getId(dataSourceId);
                    String mapImagePath = "";
                    // A missing path is stored as "", so the field is still sent, with an empty
                    // value.
                    if (locationValue.getPath() != null) {
                        mapImagePath = locationValue.getPath();
                    }
                    result.put(fieldId, mapImagePath);
                    continue;
                }

                // A scanned code fills two independent fields: the path of the code image and the
                // decoded text.
                if (control instanceof CodeInput && value instanceof SCodeValue) {
                    CodeInput codeInput = (CodeInput) control;
                    SCodeValue codeValue = (SCodeValue) value;
                    FieldId imageFieldIdWrap = codeInput.getCodeImageFieldId();
                    if (!imageFieldIdWrap.isDontUse(dataSourceId)) {
                        fieldId = imageFieldIdWrap.getId(dataSourceId);
                        String path = "";
                        if (codeValue.getPath() != null) {
                            path = codeValue.getPath();
                        }
                        result.put(fieldId, path);
                    }

                    FieldId valueFieldIdWrap = codeInput.getCodeDataFieldId();
                    if (!valueFieldIdWrap.isDontUse(dataSourceId)) {
                        fieldId = valueFieldIdWrap.getId(dataSourceId);
                        result.put(fieldId, codeValue.getTextValue());
                    }

                    continue;
                }

                // A video fills its main field with the file path and optionally a thumbnail
                // field.
                if(control instanceof VideoInput && value instanceof SVideoValue) {
                    VideoInput videoInput = (VideoInput) control;
                    SVideoValue videoValue = (SVideoValue) value;
                    FieldId fieldIdWrap = videoInput.getFieldId();
                    if(!fieldIdWrap.isDontUse(dataSourceId)) {
                        fieldId = fieldIdWrap.getId(dataSourceId);
                        String videoPath = "";
                        if(videoValue.getPath() != null) {
                            videoPath = videoValue.getPath();
                        }

                        result.put(fieldId, videoPath);
                    }

                    // The thumbnail id is a plain String, not a FieldId, so it has no
                    // per-datasource variant. It is checked against blank and the literal
                    // "_dontuse_" instead of isDontUse.
                    fieldId = videoInput.getThumbnailFieldId();
                    if(StringUtils.isNotBlank(fieldId) && !fieldId.equals("_dontuse_")) {
                        String thumbValue = "";
                        if(videoValue.getThumbnail() != null) {
                            thumbValue = videoValue.getThumbnail();
                        }

                        result.put(fieldId, thumbValue);
                    }

                    continue;
                }

                //datetime and calculated field filling with values that are the same field types.
                if(control instanceof DatetimeInput && value instanceof SCalendarValue) {
                    DatetimeInput inputControl = (DatetimeInput) control;
                    SCalendarValue calendarValue = (SCalendarValue) value;
                    FieldId fieldIdWrap = inputControl.getFieldId();

                    if(fieldIdWrap.isDontUse(dataSourceId)) {
                        continue;
                    }

                    Calendar calendar = calendarValue.getCalendar();
                    fieldId = fieldIdWrap.getId(dataSourceId);
                    // An empty date is written as "" so the datasource field is cleared. In
                    // contrast, a calculated date with a null calendar below writes no key at all.
                    if (calendarValue.isEmpty() || calendar == null) {
                        result.put(fieldId, "");
                        continue;
                    }

                    DataType format = calendarValue.getFormat();
                    Date utcDateTime = calendarValue.getCalendar().getTime();

                    // The value's own format (date, time or datetime) picks the UTC string layout.
                    String dateValue = DateTimeUtils.formatLocalDateTimeToUTC(format, utcDateTime);
                    result.put(fieldId, dateValue);
                    continue;
                }

                // Only date- and time-typed calculated fields are handled here. Calculated fields
                // of other types skip this block and go on to the checks below.
                if(control instanceof CalculatedField) {
                    CalculatedField calculatedField = (CalculatedField) control;
                    if(DataType.DATETIME.equals(calculatedField.getFieldType())
                        || DataType.DATE.equals(calculatedField.getFieldType())
                        || DataType.TIME.equals(calculatedField.getFieldType())
                        || DataType.FULL_TIME.equals(calculatedField.getFieldType())) {

                        SCalendarValue calendarValue = (SCalendarValue) value;

                        FieldId fieldIdWrap = calculatedField.getFieldId();
                        if(!fieldIdWrap.isDontUse(dataSourceId)) {
                            Calendar calendar = calendarValue.getCalendar();
                            // A null calendar writes nothing, so the datasource field is not
                            // included in the map.
                            if(calendar != null) {  // not empty
                                fieldId = fieldIdWrap.getId(dataSourceId);
                                result.put(fieldId, DateTimeUtils.formatLocalDateTimeToUTC(calculatedField.getFieldType(), calendar.getTime()));
                            }
                        }
                        continue;
                    }
                }

                if(control instanceof DocumentUploadInput && value instanceof SDocumentValue) {
                    DocumentUploadInput documentInput = (DocumentUploadInput) control;
                    SDocumentValue documentValue = (SDocumentValue) value;

                    // The document path goes to the URL field and the preview image path to the
                    // image field. Missing paths become "".
                    FieldId fieldIdWrap = documentInput.getUrlFieldId();
                    if(!fieldIdWrap.isDontUse(dataSourceId)) {
                        String path = "";
                        if(documentValue.getPath() != null) {
                            path = documentValue.getPath();
                        }
                        result.put(fieldIdWrap.getId(dataSourceId), path);
                    }

                    fieldIdWrap = documentInput.getImageFieldId();
                    if(fieldIdWrap.isDontUse(dataSourceId)) {
                        continue;
                    }

                    fieldId = fieldIdWrap.getId(dataSourceId);
                    String previewPath = "";
                    if(documentValue.getPreviewPath() != null) {
                        previewPath = documentValue.getPreviewPath();
                    }

                    result.put(fieldId, previewPath);
                    continue;
                }

                if(control instanceof MultiplePhotoInput && value instanceof SPhotoSetValue) {
                    MultiplePhotoInput photoInput = (MultiplePhotoInput) control;
                    SPhotoSetValue photoSetValue = (SPhotoSetValue) value;

                    FieldId fieldIdWrap = photoInput.getFieldId();
                    if(fieldIdWrap.isDontUse(dataSourceId)) {
                        continue;
                    }

                    fieldId = fieldIdWrap.getId(dataSourceId);
                    // The photo list is serialized by Gson into a JSON array of PhotoItem objects.
                    // An empty list is sent as "" rather than "[]".
                    List<SPhotoSetValue.PhotoItem> photoItems = photoSetValue.getData();

                    String valueStr = "";
                    if(!photoItems.isEmpty()) {
                        valueStr = new Gson().toJson(photoItems);
                    }

                    result.put(fieldId, valueStr);
                    continue;
                }

                // Fallback for every other control that has a field id: SValueAdapter decides the
                // string form of the value.
                if(control instanceof HasFieldId) {
                    HasFieldId fieldIdControl = (HasFieldId) control;

                    FieldId fieldIdWrap = fieldIdControl.getFieldId();
                    if(fieldIdWrap.isDontUse(dataSourceId)) {
                        continue;
                    }

                    fieldId = fieldIdWrap.getId(dataSourceId);
                    String valueStr = SValueAdapter.toString(value);

                    result.put(fieldId, valueStr);
                } else {
                    Timber.e("No fieldId " + value.getControlId());
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return result;
    }

    /**
     * For each mapping not marked "don't use", finds the PDF field it reads from. It then writes
     * that field's value to the main datasource field and to every sub-field, converting it to
     * suit each target field's type. The datasource comes from the control's datasource action. A
     * missing mapping map gives an empty result.
     */
    public static Map getDatasourceValuesFromPdfForm(Config config, PdfFormControl control, SPdfFormValue value) {

        Map<String, PdfFormDataMapping> pdfFormMapping = control.getPdfFormDataMappings();
        int dataSourceId = control.getDataSourceAction().getDataSourceId();
        DataSource dataSource = config.getDataSourceById(dataSourceId);

        Map mappingContainer = new HashMap();

        if (pdfFormMapping == null) {
            Timber.w("Mapping from PDF fields to DataSource Fields is NULL ");
            return mappingContainer;
        }

        for (PdfFormDataMapping itemMapping : pdfFormMapping.values()) {
            if(itemMapping.dontUse()) {
                // Do not add this field to mapping
                continue;
            }
            String inputFieldId = itemMapping.getInputFieldId();
            String fieldId = itemMapping.getFieldId();

            // Collections2.filter returns a lazy view, so the predicate runs again for isEmpty and
            // for iterator. Only the first matching PDF field is used.
            Collection<PdfField> filtered = Collections2.filter(value.getPdfFormFields(), new MappedFieldsPredicate(inputFieldId));
            if(filtered.isEmpty()) {
                continue;
            }

            PdfField field = filtered.iterator().next();

            // get fields mapped
            List<DataField> fieldsMapped = new ArrayList<>();

            // Sub-fields let one PDF value feed several datasource fields, each converted by its
            // own type.
            DataField mainField = dataSource.getFieldById(fieldId);
            fieldsMapped.add(mainField);

            List<PdfFormDataMapping.SubField> subFields = itemMapping.getSubFields();
            for (PdfFormDataMapping.SubField dataField : subFields) {
                DataField subField = dataSource.getFieldById(dataField.getDsField());
                fieldsMapped.add(subField);
            }

            // Adjust values for data
            for (DataField dataField : fieldsMapped) {
                String val = field.value;
                String type = dataField.getFieldType();
                // Date, time, datetime and fulltime targets are reformatted to UTC from the PDF
                // string. A boolean target becomes "true" only when the PDF value equals its
                // enableValue, as for a ticked checkbox. Image and location targets take the
                // "map_image" or "location" extra values when present, otherwise the raw value.
                // Any other type keeps the raw value.
                switch (type) {
                    case "date":
                    case "time":
                    case "datetime":
                    case "fulltime":
                        val = DateTimeUtils.formatLocalDateTimeToUTC(type, val);
                        break;
                    case "boolean":
                        val = Boolean.toString(field.value != null && field.value.equals(field.enableValue));
                        break;
                    case "image":
                        if(field.additionalValues != null && field.additionalValues.containsKey("map_image")) {
                            val = field.additionalValues.get("map_image");
                        }
                        break;
                    case "location":
                        if(field.additionalValues != null && field.additionalValues.containsKey("location")) {
                            val = field.additionalValues.get("location");
                        }
                        break;
                }

                // If several mappings target the same datasource field, the one processed last
                // overwrites the earlier ones.
                mappingContainer.put(dataField.getId(), val);
            }
        }

        return mappingContainer;
    }

    /**
     * For each value, the first mapping whose input id equals the value's control id stores it
     * under that mapping's submit id. The break stops further mappings from using the same value.
     */
    public static Map getDatasourceValuesFromTableSelection(TableSelectionControl control, Collection values) {
        Map temp = new HashMap();
        try {

            for (Object object : values) {
                SValue value = (SValue) object;
                for (TableSelectionDataMapping dataMapping : control.getFields()) {
                    if (dataMapping.getInputFieldId().equals(value.getControlId())) {
                        if (value instanceof SLocationValue) {
                            // Locations use the value's own toString here, not LocationValueMapper
                            // as in the other mapping methods.
                            temp.put(dataMapping.getSubmitFieldId(), value.toString());
                        } else if (value instanceof SImageValue) {
                            temp.put(dataMapping.getSubmitFieldId(), ((SImageValue) value).getPath());
                        } else if (value instanceof SCalendarValue) {
                            Calendar calendar = ((SCalendarValue) value).getCalendar();
                            // A null calendar is stored as ""; otherwise the value is formatted to
                            // UTC in its own format.
                            temp.put(dataMapping.getSubmitFieldId(), (calendar == null) ? "" : DateTimeUtils.formatLocalDateTimeToUTC(((SCalendarValue) value).getFormat(), calendar.getTime()));
                        } else {
                            temp.put(dataMapping.getSubmitFieldId(), value.toString());
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return temp;
    }





    /**
     * Keys by control name rather than datasource field id, for custom commands. Null values,
     * unknown controls and unnamed controls are skipped. The checks run in order: location, code
     * path, any file path, date input, date-typed calculated field, text, and "" for the rest. A
     * duplicate name overwrites the earlier entry.
     */
    public static Map getValuesForCustomCommand(Config config, Collection values) {
        if (config == null) {
            return Collections.emptyMap();
        }

        Map valuesMap = new HashMap();
        String name;
        String value;
        try {
            for (Object object : values) {
                SValue sValue = (SValue) object;
                if (sValue == null) {
                    continue;
                }

                Control control = config.getControlById(sValue.getControlId());
                if (control == null || StringUtils.isEmpty(control.getName())) {
                    continue;
                }

                name = control.getName();
                value = "";

                if (control instanceof LocationInput) {
                    value = LocationValueMapper.toString((SLocationValue) sValue);
                } else if (control instanceof CodeInput && sValue instanceof SCodeValue) {
                    value = (((SCodeValue) sValue).getPath() == null) ? "" : ((SCodeValue) sValue).getPath();
                } else if (sValue instanceof SFileValue) {
                    value = (((SFileValue) sValue).getPath() == null) ? "" : ((SFileValue) sValue).getPath();
                } else if (control instanceof DatetimeInput && sValue instanceof SCalendarValue) {
                    Calendar calendar = ((SCalendarValue) sValue).getCalendar();
                    value = (calendar == null) ? "" : DateTimeUtils.formatLocalDateTimeToUTC(((SCalendarValue) sValue).getFormat(), ((SCalendarValue) sValue).getCalendar().getTime());
                } else if (control instanceof CalculatedField && (DataType.DATETIME.equals(((CalculatedField) control).getFieldType()) ||
                        DataType.DATE.equals(((CalculatedField) control).getFieldType()) ||
                        DataType.TIME.equals(((CalculatedField) control).getFieldType()) ||
                        DataType.FULL_TIME.equals(((CalculatedField) control).getFieldType()))) {
                    Calendar calendar = ((SCalendarValue) sValue).getCalendar();
                    value = (calendar == null) ? "" : DateTimeUtils.formatLocalDateTimeToUTC(((CalculatedField) control).getFieldType(), ((SCalendarValue) sValue).getCalendar().getTime());
                } else if (sValue instanceof STextValue) {
                    value = ((STextValue) sValue).getTextValue();
                } else {
                    value = "";
                }

                valuesMap.put(name, value);
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        return valuesMap;
    }

    /**
     * Returns null for a blank field id, a null item or a field missing from the item. Otherwise
     * it returns the result of clone called with a fresh guid, not the stored instance.
     */
    public static SValue getValueFromDSByFiledId(DatasourceItem item, String fieldId) {
        if (!StringUtils.isNotBlank(fieldId) || item == null) {
            return null;
        }
        final SValue value = (SValue) item.getValues().get(fieldId);
        if (value != null) {
            return value.clone(Utils.guid());
        }
        Timber.i("Field not found: " + fieldId + ". DatasourceId = " + item.getDataSourceId());
        return null;
    }

    /**
     * Filters local (not remote) datasources that copy data locally, except the given ones.
     *
     * @param exceptDatasourcesIds ds ids that shouldn't be processed
     * @return local (not remote) datasources with data copied at local
     */
    public static Iterable getLocalDataSourcesNeededToSync(final List exceptDatasourcesIds) {
        // Maps.filterValues returns a live view, so the predicate runs while the result is
        // iterated and sees later changes to the config's datasource map. A datasource qualifies
        // only if it is present, not remote and set to copy data locally.
        Config config = GlobalApplication.getInstance().getAppConfig();
        if (config == null) {
            return Collections.emptyList();
        }
        return Maps.filterValues(config.getDataSources(), new Predicate<DataSource>() {
            @Override
            public boolean apply(DataSource ds) {
                // The id is cast to long and autoboxed to Long, so exceptDatasourcesIds must hold
                // Long elements. An Integer 5 never equals Long 5, so such an id would not be
                // excluded.
                return
                        ds != null
                                && !ds.isRemote()
                                && ds.getCommonSettings().isCopyDataAtLocal()
                                && !exceptDatasourcesIds.contains((long) ds.getId());
            }
        }).values();
    }
}
