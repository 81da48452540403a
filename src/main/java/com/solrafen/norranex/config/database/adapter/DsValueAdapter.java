/*
 * Turns a raw string from a data source into a typed DsValue, chosen by the field's type name, and
 * parses dates, coordinates, numbers, booleans and photo lists along the way. getSValueForField
 * finds the type by looking up the field in the DataSource, treats the name "result" as text, and
 * hands off to createSValueForField. Failed date and location parses are logged and leave a null
 * inside the value.
 */
package com.solrafen.norranex.config.database.adapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.entity.value.DsAddressValue;
import com.solrafen.norranex.config.database.entity.value.DsAudioValue;
import com.solrafen.norranex.config.database.entity.value.DsBooleanValue;
import com.solrafen.norranex.config.database.entity.value.DsDateTimeValue;
import com.solrafen.norranex.config.database.entity.value.DsDateValue;
import com.solrafen.norranex.config.database.entity.value.DsFullDateTimeValue;
import com.solrafen.norranex.config.database.entity.value.DsImageValue;
import com.solrafen.norranex.config.database.entity.value.DsLocationValue;
import com.solrafen.norranex.config.database.entity.value.DsNumericValue;
import com.solrafen.norranex.config.database.entity.value.DsPhotoSetValue;
import com.solrafen.norranex.config.database.entity.value.DsTextValue;
import com.solrafen.norranex.config.database.entity.value.DsTimeValue;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.database.entity.value.DsVideoValue;
import com.solrafen.norranex.config.values.mapper.BooleanValueMapper;
import com.solrafen.norranex.config.values.mapper.NumericValueMapper;
import com.solrafen.norranex.utils.DateTimeUtils;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public abstract class DsValueAdapter {

    /**
     * A null fieldType throws NullPointerException from the string switch, so callers must check
     * it first, as fillAggregateDataSourceItem does. An unknown type name is logged and returns
     * null, while "text" with "abc" gives a DsTextValue holding "abc".
     */
    public static DsValue createSValueForField(
            String fieldType,
            String fieldId,
            String dataValue
    ) {
        DsValue value;
        switch (fieldType) {
            case "text":
                value = new DsTextValue(dataValue);
                break;
            case "date":
                Date date = parseDate(dataValue, fieldType);
                value = new DsDateValue(date);
                break;
            case "time":
                Date time = parseDate(dataValue, fieldType);
                value = new DsTimeValue(time);
                break;
            case "fulltime":
                Date fulltime = parseDate(dataValue, fieldType);
                value = new DsFullDateTimeValue(fulltime);
                break;
            case "datetime":
                Date datetime = parseDate(dataValue, fieldType);
                value = new DsDateTimeValue(datetime);
                break;
            case "numeric":
                BigDecimal bigDecimal = NumericValueMapper.toValue(dataValue);
                value = new DsNumericValue(bigDecimal);
                break;
            case "location":
                DsLocationValue.LatLng latLng = parseLatLng(dataValue);
                value = new DsLocationValue(latLng);
                break;
            case "photoset":
                List<DsPhotoSetValue.PhotoItem> items = parsePhotoItems(dataValue);
                value = new DsPhotoSetValue(items);
                break;
            case "image":
                value = new DsImageValue(dataValue);
                break;
            case "video":
                value = new DsVideoValue(dataValue);
                break;
            case "audio":
                value = new DsAudioValue(dataValue);
                break;
            case "address":
                value = new DsAddressValue(dataValue);
                break;
            case "boolean":
                boolean bool = BooleanValueMapper.toValue(dataValue);
                value = new DsBooleanValue(bool);
                break;
            default:
                value = null;
                Timber.e("Unimplemented type: " + fieldType + " for FieldName: " + fieldId);
                break;
        }
        // Keeping the raw input lets callers read back the source text even when parsing produced
        // null, such as a date that failed to parse.
        if (value != null) {
            value.setStringValue(dataValue);
        }
        return value;
    }

    /**
     * Returns null when the field id is not in the data source, so a caller may end up storing a
     * null value.
     */
    static DsValue getSValueForField(DataSource dataSource, String fieldName, String vallueString) {
        DsValue dsValue = null;
        if ("result".equals(fieldName)) {
            dsValue = new DsTextValue(vallueString);
        } else {
            DataField dataField = dataSource.getFieldById(fieldName);
            if (dataField != null) {
                dsValue = DsValueAdapter.createSValueForField(dataField.getFieldType(), fieldName, vallueString);
            }
        }
        return dsValue;
    }

    /**
     * Blank input returns null without parsing, and a ParseException is logged and also gives
     * null, so date values may carry a null date.
     */
    private static Date parseDate(String dataValue, String fieldType) {
        Date result = null;
        if (StringUtils.isNotBlank(dataValue)) {
            try {
                result = DateTimeUtils.parseUTCStringDate(dataValue, fieldType);
            } catch (ParseException e) {
                Timber.e(e);
            }
        }
        return result;
    }

    /**
     * Accepts "lat,lng" with dot decimals, or four comma-separated pieces where commas also served
     * as decimal separators. Blank input, or a parse error such as "a,b", returns null.
     */
    private static DsLocationValue.LatLng parseLatLng(String dataValue) {
        DsLocationValue.LatLng latLng = null;
        if (StringUtils.isNotBlank(dataValue)) {
            try {
                double lat = 0;
                double lng = 0;

                // Any part count other than two or four leaves both coordinates at zero, so "12.5"
                // yields LatLng(0, 0).
                String[] parts = dataValue.split(",");
                if (parts.length == 2) {
                    lat = Double.parseDouble(parts[0]);
                    lng = Double.parseDouble(parts[1]);
                } else if (parts.length == 4) {
                    // Coordinates written with a comma as the decimal separator
                    DecimalFormat decimalFormat = new DecimalFormat();

                    // Rejoining with the default locale's separator lets DecimalFormat, which uses
                    // the same locale, read the number: "48,2,16,3" becomes 48.2 and 16.3.
                    char separator = decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();

                    String latStr = parts[0] + separator + parts[1];
                    String lngStr = parts[2] + separator + parts[3];

                    // Trimming drops spaces that followed a comma in the source, e.g. "48,2,
                    // 16,3".
                    lat = decimalFormat.parse(latStr.trim()).doubleValue();
                    lng = decimalFormat.parse(lngStr.trim()).doubleValue();
                }

                latLng = new DsLocationValue.LatLng(lat, lng);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return latLng;
    }

    /**
     * Blank input returns null rather than an empty list. For example,
     * [{"url":"a.jpg","thumbnail":"t.jpg"}] gives one item. Malformed JSON is not caught here, so
     * Gson's JsonSyntaxException reaches the caller.
     */
    public static List<DsPhotoSetValue.PhotoItem> parsePhotoItems(String dataValue) {
        List<DsPhotoSetValue.PhotoItem> items = null;
        if (StringUtils.isNotBlank(dataValue)) {
            // The anonymous subclass keeps the element type that erasure would drop, so Gson
            // builds PhotoItem objects instead of generic maps.
            Type listType = new TypeToken<ArrayList<DsPhotoSetValue.PhotoItem>>() {
            }.getType();
            items = new Gson().fromJson(dataValue, listType);
        }
        return items;
    }

}
