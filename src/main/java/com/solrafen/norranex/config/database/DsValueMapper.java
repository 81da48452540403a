/*
 * Converts raw data-source values into SValue objects keyed by control id; the raw values come in
 * a map from field id to DsValue. Callers either pass a list of DataMapping entries, which
 * getSValues groups per control and resolves through the app config, or call a per-control getter
 * directly with field ids. Controls that combine several fields (location, video, code, document
 * upload) first sort candidate fields by the type string each stored value reports, then build one
 * value from them. Other controls take the first field that yields a value. Getters return null
 * when the field id is null or the stored entry is absent or of an unexpected class.
 */
package com.solrafen.norranex.config.database;

import com.google.common.base.Splitter;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.controls.AudioInput;
import com.solrafen.norranex.config.controls.BooleanInput;
import com.solrafen.norranex.config.controls.CodeInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.CountInput;
import com.solrafen.norranex.config.controls.DataMapping;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.controls.DatetimeInput;
import com.solrafen.norranex.config.controls.DocumentUploadInput;
import com.solrafen.norranex.config.controls.DrawingInput;
import com.solrafen.norranex.config.controls.LocationInput;
import com.solrafen.norranex.config.controls.MultipleChoiceList;
import com.solrafen.norranex.config.controls.MultiplePhotoInput;
import com.solrafen.norranex.config.controls.PhotoInput;
import com.solrafen.norranex.config.controls.RadioGroup;
import com.solrafen.norranex.config.controls.TextInput;
import com.solrafen.norranex.config.controls.VideoInput;
import com.solrafen.norranex.config.database.entity.value.DsAddressValue;
import com.solrafen.norranex.config.database.entity.value.DsAudioValue;
import com.solrafen.norranex.config.database.entity.value.DsBooleanValue;
import com.solrafen.norranex.config.database.entity.value.DsDateValueBase;
import com.solrafen.norranex.config.database.entity.value.DsImageValue;
import com.solrafen.norranex.config.database.entity.value.DsLocationValue;
import com.solrafen.norranex.config.database.entity.value.DsNumericValue;
import com.solrafen.norranex.config.database.entity.value.DsPhotoSetValue;
import com.solrafen.norranex.config.database.entity.value.DsTextValue;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.database.entity.value.DsVideoValue;
import com.solrafen.norranex.config.values.LatLng;
import com.solrafen.norranex.config.values.SAudioValue;
import com.solrafen.norranex.config.values.SBooleanValue;
import com.solrafen.norranex.config.values.SCalendarValue;
import com.solrafen.norranex.config.values.SChartValue;
import com.solrafen.norranex.config.values.SCodeValue;
import com.solrafen.norranex.config.values.SCountValue;
import com.solrafen.norranex.config.values.SDataSetValue;
import com.solrafen.norranex.config.values.SImageValue;
import com.solrafen.norranex.config.values.SListValue;
import com.solrafen.norranex.config.values.SLocationListValue;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.config.values.SNumericValue;
import com.solrafen.norranex.config.values.SPdfButtonValue;
import com.solrafen.norranex.config.values.SPdfDocumentValue;
import com.solrafen.norranex.config.values.SPdfFormValue;
import com.solrafen.norranex.config.values.SPhotoSetValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SValueFactory;
import com.solrafen.norranex.config.values.SVideoValue;
import com.solrafen.norranex.config.values.SWebViewValue;
import com.solrafen.norranex.config.values.mapper.CalendarValueMapper;
import com.solrafen.norranex.config.values.mapper.NumericValueMapper;
import com.solrafen.norranex.utils.LocationUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static members; the values map is raw, so every lookup casts the entry to DsValue and
 * then narrows it with instanceof before reading it.
 */
public abstract class DsValueMapper {

    /**
     * Returns an SAudioValue whose path is the stored audio value, or null when the id or map is
     * null or the entry is not a DsAudioValue; a present entry of another class is ignored rather
     * than converted.
     */
    public static SAudioValue getAudioValue(String controlId, String inputFieldId, Map values) {
        SAudioValue sValue = null;
        if (inputFieldId != null && values != null) {
            DsValue dsValue = (DsValue) values.get(inputFieldId);
            if (dsValue instanceof DsAudioValue) {
                String value = ((DsAudioValue)dsValue).getValue();
                sValue = new SAudioValue(controlId);
                sValue.setPath(value);
            }
        }
        return sValue;
    }

    /**
     * Copies the stored flag into checked and takes the yes and no values from the control
     * definition, so the same stored true is paired with whatever yes and no values the
     * BooleanInput carries.
     */
    private static SBooleanValue getBooleanInputValue(BooleanInput input, String inputFieldId, Map values) {
        SBooleanValue sValue = null;
        if (inputFieldId != null && values != null) {
            DsValue dsValue = (DsValue)values.get(inputFieldId);
            if (dsValue instanceof DsBooleanValue) {
                boolean value = ((DsBooleanValue)dsValue).getValue();
                sValue = new SBooleanValue(input.getControlId());
                sValue.setChecked(value);
                sValue.setYesValue(input.getYesValue());
                sValue.setNoValue(input.getNoValue());
            }
        }
        return sValue;
    }

    public static SCalendarValue getCalendarValue(DatetimeInput input, String inputFieldId, Map values) {
        SCalendarValue sValue = null;
        if (inputFieldId != null && values != null) {
            DsValue dsValue = (DsValue)values.get(inputFieldId);
            if (dsValue instanceof DsDateValueBase) {
                DsDateValueBase dateValue = (DsDateValueBase)dsValue;
                // The type must be non-null, because switching on a null String throws
                // NullPointerException.
                String type = dateValue.getType();
                DataType dataType;
                // Maps the stored type name to a DataType; any unrecognised name, for example
                // "timestamp", falls back to DATETIME rather than failing.
                switch (type) {
                    case "datetime":
                        dataType = DataType.DATETIME;
                        break;
                    case "time":
                        dataType = DataType.TIME;
                        break;
                    case "date":
                        dataType = DataType.DATE;
                        break;
                    case "fulltime":
                        dataType = DataType.FULL_TIME;
                        break;
                    default:
                        dataType = DataType.DATETIME;
                        break;
                }

                sValue = new SCalendarValue(input.getControlId());
                sValue.setFormat(dataType);

                CalendarValueMapper.fromDate(sValue, dateValue.getDate());
            }
        }
        return sValue;
    }

    /**
     * Reads a chart from an image entry, using the DsImageValue path as the chart path; only the
     * field id is checked for null here, so values must be non-null.
     */
    public static SChartValue getChartValue(String controlId, String inputFieldId, Map values) {
        SChartValue sValue = null;
        if (inputFieldId == null) {
            return sValue;
        }
        DsValue dsValue = (DsValue)values.get(inputFieldId);
        if (dsValue instanceof DsImageValue) {
            String value = ((DsImageValue)dsValue).getPath();
            sValue = new SChartValue(controlId);
            sValue.setPath(value);
        }
        return sValue;
    }

    /**
     * get code value
     * @param controlId
     * @param imageFieldId image value field
     * @param textFieldId text value field
     * @param datasourceItem contains data
     * @return SCodeValue
     */
    public static SCodeValue getCodeValue(String controlId , FieldId imageFieldId, FieldId textFieldId, DatasourceItem datasourceItem) {
        // A missing item gives no value; otherwise both FieldIds are resolved against the item's
        // data source id and the lookup runs on the item's own values map.
        if (datasourceItem == null) {
            return null;
        }
        return getCodeValue(controlId, getFieldIdFromDsItem(imageFieldId, datasourceItem), getFieldIdFromDsItem(textFieldId, datasourceItem), datasourceItem.getValues());
    }


    /**
     * get code value
     * @param controlId control
     * @param imageFieldId image value field
     * @param textFieldId text value field
     * @param values contains data
     * @return SCodeValue
     */
    static SCodeValue getCodeValue(String controlId , String imageFieldId, String textFieldId, Map values) {
        SCodeValue sCodeValue = null;
        // The image field is required: without it, or when its entry is not a DsImageValue, the
        // result stays null even if a usable text field exists.
        if (imageFieldId == null) {
            return sCodeValue;
        }
        DsValue dsValue = (DsValue)values.get(imageFieldId);
        if (dsValue instanceof DsImageValue) {
            sCodeValue = new SCodeValue(controlId);
            sCodeValue.setPath(((DsImageValue)dsValue).getPath());

            // The text field is optional and only fills the text value when it holds a
            // DsTextValue.
            if (textFieldId != null) {
                dsValue = (DsValue)values.get(textFieldId);
                if (dsValue instanceof DsTextValue) {
                    sCodeValue.setTextValue(((DsTextValue)dsValue).getValue());
                }
            }
        }
        return sCodeValue;
    }

    /**
     * Picks the image and text fields from a list of candidates by the type string each stored
     * value reports; fields missing from the map or with other types are skipped, and when two
     * fields share a type the later one wins. Example: ["f1","f2"] where f1 reports "image" and f2
     * reports "text" gives imageFieldId f1 and textFieldId f2.
     */
    static SCodeValue getCodeValue(String controlId , Collection inputFieldId, Map values) {

        String imageFieldId = null;
        String textFieldId = null;

        for (String fieldId : (Collection<String>)inputFieldId) {
            DsValue value = (DsValue)values.get(fieldId);
            if (value != null) {
                String type = value.getType();
                switch (type) {
                    case "text":
                        textFieldId = fieldId;
                        break;
                    case "image":
                        imageFieldId = fieldId;
                        break;
                }
            }
        }

        return getCodeValue(controlId, imageFieldId, textFieldId, values);
    }


    /**
     * Accepts only DsNumericValue entries and passes their decimal text to NumericValueMapper; a
     * stored 12.50 arrives as "12.50", since BigDecimal.toString keeps the scale.
     */
    public static SCountValue getCountValue(String controlId, String inputFieldId, Map values) {
        SCountValue sValue = null;
        if (inputFieldId != null && values != null) {
            DsValue dsValue = (DsValue)values.get(inputFieldId);
            if (dsValue instanceof DsNumericValue) {
                sValue = new SCountValue(controlId);
                NumericValueMapper.fromString(sValue, toString(dsValue));
            }
        }
        return sValue;
    }


    /**
     * Resolves the file-name and preview FieldIds against the item's data source id before
     * delegating; a null item yields null.
     */
    public static SPdfDocumentValue getDocumentUploadInputValue(String controlId, FieldId fileNameFieldId,FieldId previewImageFieldId, DatasourceItem datasourceItem) {
        if (datasourceItem == null) {
            return null;
        }
        return getDocumentUploadInputValue(controlId, getFieldIdFromDsItem(fileNameFieldId, datasourceItem),
                getFieldIdFromDsItem(previewImageFieldId, datasourceItem),
                datasourceItem.getValues());
    }

    /**
     * get Document value
     * @param controlId
     * @param fileNameFieldId text value field with the document path
     * @param previewImageFieldId image value field with the preview
     * @param values contains data
     * @return SPdfDocumentValue
     */
    private static SPdfDocumentValue getDocumentUploadInputValue(String controlId, String fileNameFieldId, String previewImageFieldId, Map values) {
        SPdfDocumentValue sPdfDocumentValue = null;
        // The file-name field must hold a DsTextValue, whose string becomes the document path; the
        // preview image is added only when its field holds a DsImageValue.
        if (fileNameFieldId == null) {
            return sPdfDocumentValue;
        }

        DsValue textValue = (DsValue)values.get(fileNameFieldId);
        if (textValue instanceof DsTextValue) {
            sPdfDocumentValue = new SPdfDocumentValue(controlId);
            sPdfDocumentValue.setPath(((DsTextValue)textValue).getValue());

            if (previewImageFieldId != null ) {
                DsValue dsValue = (DsValue)values.get(previewImageFieldId);
                if (dsValue instanceof DsImageValue) {
                    sPdfDocumentValue.setPreviewPath(((DsImageValue)dsValue).getPath());

                }
            }
        }
        return sPdfDocumentValue;
    }
    /**
     * Classifies candidates as the code-value overload does: a "text" field supplies the document
     * path and an "image" field the preview, with the last match of each type winning.
     */
    static SPdfDocumentValue getDocumentUploadInputValue(String controlId , Collection fileSource, Map values) {
        String textFieldId = null;
        String imageFieldId = null;

        for (String fieldId : (Collection<String>)fileSource) {
            DsValue value = (DsValue)values.get(fieldId);
            if (value != null) {
                String type = value.getType();
                switch (type) {
                    case "text":
                        textFieldId = fieldId;
                        break;
                    case "image":
                        imageFieldId = fieldId;
                        break;
                }
            }
        }
        return getDocumentUploadInputValue(controlId, textFieldId, imageFieldId, values);
    }


    /**
     * Turns a FieldId into the concrete field id for the item's data source by passing the data
     * source id to FieldId.getId. Returns null when the item, the FieldId or the data source id is
     * null, and the callers then treat that field as absent.
     */
    public static String getFieldIdFromDsItem(FieldId fieldId, DatasourceItem datasourceItem) {
        if (datasourceItem == null || fieldId == null) {
            return null;
        }
        Integer dsId = datasourceItem.getDataSourceId();
        if (dsId == null) {
            return null;
        }
        return fieldId.getId(dsId);
    }

    /**
     * Copies the DsImageValue path into an SImageValue; getSimpleSValues uses this for both photo
     * and drawing controls.
     */
    public static SImageValue getImageValue(String controlId, String inputFieldId, Map values) {
        SImageValue sValue = null;
        if (inputFieldId != null && values != null) {
            DsValue dsValue = (DsValue) values.get(inputFieldId);
            if (dsValue instanceof DsImageValue) {
                String value = ((DsImageValue) dsValue).getPath();
                sValue = new SImageValue(controlId);
                sValue.setPath(value);
            }
        }
        return sValue;
    }

    /**
     * Builds a list holding exactly one entry from a single location field, with an optional text
     * label as its description.
     */
    public static SLocationListValue getLocationListValue(String controlId, String locationFieldId, String labelFieldId, Map values) {
        SLocationListValue slistValue = null;
        if (locationFieldId == null || values == null) {
            return slistValue;
        }
        DsValue value = (DsValue)values.get(locationFieldId);
        if (value instanceof DsLocationValue) {
            slistValue = new SLocationListValue(controlId);
            SLocationListValue.LocationListData locationListData = new SLocationListValue.LocationListData();

            DsLocationValue.LatLng latLng = ((DsLocationValue)value).getValue();
            // A location entry without coordinates still produces a list item, just with no latLng
            // set.
            if (latLng != null) {
                locationListData.latLng = new LatLng(latLng.latitude, latLng.longitude);
            }

            if (labelFieldId != null) {
                value = (DsValue)values.get(labelFieldId);
                if (value  instanceof DsTextValue) {
                    locationListData.description = ((DsTextValue)value).getValue();
                }
            }
            slistValue.setData(Lists.newArrayList(locationListData));
        }
        return slistValue;
    }
    /**
     * Resolves the location, image and address FieldIds against the item's data source id, then
     * delegates; a null item yields null.
     */
    public static SLocationValue getLocationValue(String controlId, FieldId locationId, FieldId imageId, FieldId addressId, DatasourceItem datasourceItem) {
        if (datasourceItem == null) {
            return null;
        }
        return getLocationValue(controlId,
                getFieldIdFromDsItem(locationId, datasourceItem),
                getFieldIdFromDsItem(imageId, datasourceItem),
                getFieldIdFromDsItem(addressId, datasourceItem),
                datasourceItem.getValues());
    }
    private static SLocationValue getLocationValue(String controlId, String locationFieldId, String imageFieldId, String addressFieldId, Map values) {
        SLocationValue sValue = null;
        if (locationFieldId == null || values == null) {
            return sValue;
        }
        DsValue value = (DsValue)values.get(locationFieldId);
        // Only the location field decides whether a value exists; image and address fields add to
        // it but never create one on their own.
        if (value instanceof DsLocationValue) {
            sValue = new SLocationValue(controlId);
            DsLocationValue.LatLng latLng = ((DsLocationValue)value).getValue();
            if (latLng != null) {
                sValue.setLatLng(new LatLng(latLng.latitude, latLng.longitude));
            }

            if (imageFieldId != null) {
                value = (DsValue)values.get(imageFieldId);
                if (value instanceof DsImageValue) {
                    sValue.setPath(((DsImageValue)value).getPath());
                }
            }
            if (addressFieldId != null) {
                value = (DsValue)values.get(addressFieldId);
                if (value instanceof DsAddressValue) {
                    sValue.setDescription(((DsAddressValue)value).getValue());
                }
            }
            // fill in the map image and the address from the coordinates when they are missing
            if (sValue.getLatLng() != null) {
                // isEmpty treats both null and "" as missing, so an empty stored path or address
                // is replaced as well.
                if (StringUtils.isEmpty(sValue.getPath())) {
                    sValue.setPath(LocationUtils.getMapImageUrl(sValue.getLatLng()));
                }
                if (StringUtils.isEmpty(sValue.getDescription())) {
                    sValue.setDescription(LocationUtils.getAddressStringByLocation(sValue.getLatLng()));
                }
            }
        }
        return sValue;
    }
    /**
     * Sorts candidate fields into location, image and address by their stored type string; other
     * types are ignored and a repeated type keeps the last field.
     */
    private static SLocationValue getLocationValue(String controlId , Collection inputFieldId, Map values) {

        String locationFieldId = null;
        String imageFieldId = null;
        String addressFieldId = null;

        for (String fieldId : (Collection<String>)inputFieldId) {
            DsValue value = (DsValue)values.get(fieldId);
            if (value != null) {
                String type = value.getType();
                switch (type) {
                    case "location":
                        locationFieldId = fieldId;
                        break;
                    case "image":
                        imageFieldId = fieldId;
                        break;
                    case "address":
                        addressFieldId = fieldId;
                        break;
                }
            }
        }

        return getLocationValue(controlId, locationFieldId, imageFieldId, addressFieldId, values);
    }

    /**
     * Reads a text entry as the selected choices. For MULTIPLE selection the text is split on
     * commas, trimmed, stripped of empty parts and de-duplicated in first-seen order, so "red,
     * blue,,red" becomes [red, blue]. Any other selection type keeps the whole string as one item,
     * so "red, blue" stays a single choice.
     */
    public static SValue getMultipleChoiceValue(MultipleChoiceList control, String inputFieldId, Map values) {
        SListValue sValue = null;
        if (inputFieldId == null) {
            return sValue;
        }
        DsValue dsValue = (DsValue)values.get(inputFieldId);
        if (dsValue instanceof DsTextValue) {
            sValue = SValueFactory.getSListValue(control);
            String value = ((DsTextValue)dsValue).getValue();
            // A null or empty string still returns a list value, but with its data left unset.
            if (StringUtils.isNotEmpty(value)) {
                Set<String> data;
                if (MultipleChoiceList.SelectionType.MULTIPLE.equals(control.getSelectionType())) {
                    data = Sets.newLinkedHashSet(Splitter.on(',').trimResults().omitEmptyStrings().split(value));
                } else {
                    data = Sets.newLinkedHashSet();
                    data.add(value);
                }
                sValue.setData(data);
                // Initial data gets its own copy, so later edits to data leave the starting
                // selection unchanged.
                sValue.setInitialData(new LinkedHashSet<>(data));
            }
        }
        return sValue;
    }

    /**
     * Copies each stored photo's url and thumbnail into a new PhotoItem list in the same order; a
     * DsPhotoSetValue with null or no items still yields a value, with its data left unset.
     */
    public static SValue getMultiplePhotoInputValue(String controlId, String photoSetFieldId, Map values) {
        SDataSetValue<SPhotoSetValue.PhotoItem> sValue = null;
        if (photoSetFieldId != null && values != null) {
            DsValue dsValue = (DsValue)values.get(photoSetFieldId);
            if (dsValue instanceof DsPhotoSetValue) {
                sValue = new SPhotoSetValue(controlId);
                List<DsPhotoSetValue.PhotoItem> items = ((DsPhotoSetValue)dsValue).getItems();
                if (items != null && !items.isEmpty()) {
                    List<SPhotoSetValue.PhotoItem> data =  new ArrayList<>();
                    for (DsPhotoSetValue.PhotoItem item : items) {
                        data.add(new SPhotoSetValue.PhotoItem(item.url, item.thumbnail));
                    }
                    sValue.setData(data);
                }
            }
        }
        return sValue;
    }

    /**
     * Unlike the count getter, any non-null entry is accepted: getStringFor yields text for
     * numeric and text values and null for other classes, and that string is handed to
     * NumericValueMapper as is.
     */
    public static SNumericValue getNumericValue(String controlId, String inputFieldId, Map values) {
        SNumericValue sValue = null;
        if (inputFieldId == null || values == null) {
            return sValue;
        }
        DsValue dsValue = (DsValue)values.get(inputFieldId);
        if (dsValue == null) {
            return sValue;
        }
        String strValue = toString(dsValue);
        sValue = new SNumericValue(controlId);
        NumericValueMapper.fromString(sValue, strValue);
        return sValue;
    }

    /**
     * Uses a text entry as the PDF URL; entries of other classes give null.
     */
    public static SPdfButtonValue getPdfButtonValue(String controlId, String inputFieldId, Map values) {
        SPdfButtonValue sValue = null;
        if (inputFieldId == null || values == null) {
            return sValue;
        }
        DsValue dsValue = (DsValue)values.get(inputFieldId);
        if (dsValue instanceof DsTextValue) {
            sValue = new SPdfButtonValue(controlId);
            sValue.setPdfUrl(((DsTextValue)dsValue).getValue());
        }
        return sValue;
    }

    /**
     * Uses a text entry as the PDF form path; entries of other classes give null.
     */
    public static SPdfFormValue getPdfFormValue(String controlId, String inputFieldId, Map values) {
        SPdfFormValue sValue = null;
        if (inputFieldId == null || values == null) {
            return sValue;
        }
        DsValue dsValue = (DsValue)values.get(inputFieldId);
        if (dsValue instanceof DsTextValue) {
            sValue = new SPdfFormValue(controlId);
            sValue.setPath(((DsTextValue)dsValue).getValue());
        }
        return sValue;
    }

    /**
     * Wraps the single id in a list, so composite controls still go through field classification
     * by stored type.
     */
    public static SValue getSValues(Control control, String id, Map values) {
        return getSValues(control, Lists.newArrayList(id), values);
    }
    /**
     * Composite controls are dispatched first because they need all candidate fields at once; the
     * instanceof order only matters if one control class extends another.
     */
    static SValue getSValues(Control control, Collection fileySource, Map values) {
        String controlId = control.getControlId();

        if (control instanceof LocationInput) {
            return getLocationValue(controlId, fileySource, values);
        } else if (control instanceof VideoInput) {
            return getVideoValue(controlId, fileySource, values);
        } else if (control instanceof CodeInput) {
            return getCodeValue(controlId, fileySource, values);
        } else if (control instanceof DocumentUploadInput) {
            return getDocumentUploadInputValue(control.getControlId(), fileySource, values);
        }

        // simple controls take the first field that yields a value
        for (String fieldId : (Collection<String>)fileySource) {
            // Fields are tried in collection order and the first non-null result wins; for a text
            // control with fields [a, b] where a is missing from values, b supplies the value.
            SValue sValue = getSimpleSValues(control, fieldId, values);
            if (sValue != null) {
                return sValue;
            }
        }
        return null;
    }

    /**
     * Groups the mapping entries by their input field id, which is then looked up as a control id,
     * and collects every mapped field id per control with duplicates kept. Returns an empty list
     * without reading values when no app config is loaded. Controls whose fields yield nothing are
     * left out, so the result can be shorter than the number of controls.
     */
    public static List getSValues(List dataMapping, Map values) {
        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        if (appConfig == null) {
            return Collections.emptyList();
        }

        final List result = new ArrayList();

        final Multimap<String, String> idMap = ArrayListMultimap.create();
        for (DataMapping mapping : (List<DataMapping>)dataMapping) {
            idMap.put(mapping.getInputFieldId(), mapping.getFieldId());
        }

        // ArrayListMultimap keeps its keys in a hash-based key set, so the result order need not
        // match the order of dataMapping.
        for (String controlId : idMap.keySet()) {
            Collection<String> fieldIds = idMap.get(controlId);
            // The control is passed straight to getSValues, which reads its control id, so every
            // mapped id must resolve to a control.
            Control control = appConfig.getControlById(controlId);

            SValue sValue = getSValues(control, fieldIds, values);

            if (sValue != null) {
                result.add(sValue);
            }
        }

        return result;
    }
    /**
     * Dispatches one field to the getter matching the control class; a null field id, a missing
     * entry or a control of none of these classes returns null. values must be non-null.
     */
    public static SValue getSimpleSValues(Control control, String fieldId, Map values) {
        SValue sValue = null;

        if (fieldId == null) {
            return sValue;
        }
        DsValue dsValue = (DsValue)values.get(fieldId);
        if (dsValue == null) {
            return sValue;
        }

        if (control instanceof CountInput) {
            sValue = getCountValue(control.getControlId(), fieldId, values);
        } else if (control instanceof TextInput) {
            TextInput textInput = (TextInput)control;
            // A TextInput whose data type is NUMBER becomes an SNumericValue; any other data type
            // becomes an STextValue.
            boolean isDataTypeNumber = DataType.NUMBER.equals(textInput.getDataType());
            String textControlId = control.getControlId();
            sValue = isDataTypeNumber ? getNumericValue(textControlId, fieldId, values) : getTextValue(textControlId, fieldId, values);
        } else if (control instanceof MultiplePhotoInput) {
            sValue = getMultiplePhotoInputValue(control.getControlId(), fieldId, values);
        } else if (control instanceof BooleanInput) {
            sValue = getBooleanInputValue((BooleanInput)control, fieldId, values);
        } else if (control instanceof AudioInput) {
            sValue = getAudioValue(control.getControlId(), fieldId, values);
        } else if (control instanceof MultipleChoiceList) {
            sValue = getMultipleChoiceValue((MultipleChoiceList)control, fieldId, values);
        } else if (control instanceof PhotoInput || control instanceof DrawingInput) {
            sValue = getImageValue(control.getControlId(), fieldId, values);
        } else if (control instanceof DatetimeInput) {
            sValue = getCalendarValue((DatetimeInput)control, fieldId, values);
        } else if (control instanceof RadioGroup) {
            sValue = getTextValue(control.getControlId(), fieldId, values);
        }

        return sValue;
    }

    /**
     * The URL field must hold a DsTextValue for a value to exist; the HTML field is optional and
     * is only read after that.
     */
    public static SWebViewValue getWebViewValue(String controlId, String wevUrlFieldId, String webHtmlFieldId, Map values) {
        SWebViewValue sValue = null;

        if (wevUrlFieldId == null) {
            return sValue;
        }

        DsValue dsValue = (DsValue)values.get(wevUrlFieldId);
        if (dsValue instanceof DsTextValue) {
            String url = ((DsTextValue)dsValue).getValue();
            sValue = new SWebViewValue(controlId);
            sValue.setUrl(url);

            if (webHtmlFieldId != null) {
                dsValue = (DsValue)values.get(webHtmlFieldId);
                if (dsValue instanceof DsTextValue) {
                    sValue.setHtml(((DsTextValue)dsValue).getValue());
                }
            }
        }
        return sValue;
    }

    public static SValue toSValue(DsValue dsValue) {
        return null;
    }

    /**
     * Delegates to getStringFor; the getters above call this name.
     */
    public static String toString(DsValue dsValue) {
        return getStringFor(dsValue);
    }

    /**
     * Numeric values render through BigDecimal.toString, which can use exponent form such as
     * "1E+3" for a negative scale; text values return their raw string; null and any other class
     * give null.
     */
    public static String getStringFor(DsValue value) {
        String result = null;
        if (value == null) {
            return null;
        } else if (value instanceof DsNumericValue) {
            BigDecimal number = ((DsNumericValue)value).getValue();
            if (number != null) {
                result = number.toString();
            }
        } else if (value instanceof DsTextValue) {
            result = ((DsTextValue)value).getValue();
        }
        return result;
    }

    /**
     * Any non-null entry produces an STextValue, even when getStringFor returns null for it; an
     * image entry, for example, gives a text value whose text is null.
     */
    public static STextValue getTextValue(String controlId, String inputFieldIdFieldId, Map values) {
        STextValue sValue = null;
        if (inputFieldIdFieldId == null || values == null) {
            return sValue;
        }
        final DsValue dsValue = (DsValue)values.get(inputFieldIdFieldId);
        if (dsValue == null) {
            return sValue;
        }
        final String strValue = toString(dsValue);
        sValue = new STextValue(controlId);
        sValue.setTextValue(strValue);
        return sValue;
    }

    /**
     * Needs a DsVideoValue in the video field; when the image field id is given, any non-null
     * entry there is read as a DsImageValue for the thumbnail path, so that field must hold an
     * image.
     */
    public static SVideoValue getVideoValue(String controlId, String videoFieldId, String imageFieldId, Map values) {
        SVideoValue sValue = null;
        if (videoFieldId == null) {
            return  sValue;
        }
        DsValue dsValue = (DsValue)values.get(videoFieldId);
        if (dsValue instanceof DsVideoValue) {
            sValue = new SVideoValue(controlId);
            sValue.setPath(((DsVideoValue)dsValue).getValue());
            if (imageFieldId != null) {
                dsValue = (DsValue)values.get(imageFieldId);
                if (dsValue != null) {
                    sValue.setThumbnail(((DsImageValue)dsValue).getPath());
                }
            }
        }
        return sValue;
    }

    /**
     * Picks the "video" and "image" fields from the candidates by stored type, with the later
     * field winning on a repeat.
     */
    static SVideoValue getVideoValue(String controlId , Collection fileSource, Map values) {
        String videoFieldId = null;
        String imageFieldId = null;

        for (String fieldId : (Collection<String>)fileSource) {
            DsValue value = (DsValue)values.get(fieldId);
            if (value != null) {
                String type = value.getType();
                switch (type) {
                    case "video":
                        videoFieldId = fieldId;
                        break;
                    case "image":
                        imageFieldId = fieldId;
                        break;
                }
            }
        }

        return getVideoValue(controlId, videoFieldId, imageFieldId, values);
    }
}
