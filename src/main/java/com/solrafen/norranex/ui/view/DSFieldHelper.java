/*
 * Works out what kind of value a calculated data-source control produces, from its aggregate
 * function and, when that function names an affected field, the field's type in the app's data
 * source configuration. getDsFieldType resolves a type name, getFieldType turns that name into a
 * DataType, and getDSFieldNewValue builds an empty value object of the matching class. The
 * date-like cases in getDSFieldNewValue call getFieldType to set the calendar format. COUNT is
 * treated as numeric in getDSFieldNewValue and getFieldType whatever the affected field.
 */
package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.DSCalculatedField;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.datasource.DataSourceEnums;
import com.solrafen.norranex.config.values.SAudioValue;
import com.solrafen.norranex.config.values.SBooleanValue;
import com.solrafen.norranex.config.values.SCalculatedFieldValue;
import com.solrafen.norranex.config.values.SCalendarValue;
import com.solrafen.norranex.config.values.SFileValue;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.config.values.SNumericValue;
import com.solrafen.norranex.config.values.SPhotoSetValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SVideoValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public abstract class DSFieldHelper {

    /**
     * Creates an empty value for the type given by getDsFieldType, or an empty numeric value for
     * COUNT. Unknown types, including ""
     * when the data source or field cannot be found, fall back to an empty STextValue and log an
     * error.
     */
    public static SValue getDSFieldNewValue(DSCalculatedField control) {
        final SValue value;
        // COUNT skips the data source lookup entirely; for example, COUNT over a date field still
        // yields an SNumericValue.
        final String dsFieldType = control.getAggregateFunction().getFunctionType() == DataSourceEnums.AggregateFunctionType.COUNT
                ? "numeric" : getDsFieldType(control);
        switch (dsFieldType) {
            case "address":
            case "text":
                value = STextValue.createEmpty();
                break;
            case "numeric":
                value = SNumericValue.createEmpty();
                break;
            case "date":
            case "time":
            case "fulltime":
            case "datetime":
                SCalendarValue v = SCalendarValue.createEmpty();
                // Each date-like name gets its format from getFieldType; for example, "time" maps
                // to DataType.TIME. This resolves the type a second time.
                v.setFormat(getFieldType(control));
                value = v;
                break;
            case "boolean":
                value = SBooleanValue.createEmpty();
                break;
            case "image":
                value = new SFileValue();
                break;
            case "photoset":
                value = new SPhotoSetValue();
                break;
            case "audio":
                value = SAudioValue.createEmpty();
                break;
            case "video":
                value = SVideoValue.createEmpty();
                break;
            case "location":
                value = SLocationValue.createEmpty();
                break;
            // Reached for FIRST and LAST with no affected field, whose result is a whole row.
            case "datasourceitem":
                value = new SCalculatedFieldValue();
                break;
            default:
                value = new STextValue();
                Timber.e("DS field " + control.getControlId() + " with unknown data type");
        }
        return value;
    }

    /**
     * Returns the type name that the other helpers switch on. Without an affected field the name
     * depends on the function: CUSTOM gives text, FIRST and LAST give datasourceitem, and any
     * other function gives numeric. With an affected field it returns that field's configured
     * type, or an empty string when the data source or the field is not found.
     */
    public static String getDsFieldType(DSCalculatedField control) {
        String fieldId = control.getAggregateFunction().getAffectedField();
        if (StringUtils.isEmpty(fieldId)) {
            DataSourceEnums.AggregateFunctionType functionType = control.getAggregateFunction().getFunctionType();
            if (functionType == DataSourceEnums.AggregateFunctionType.CUSTOM) {
                // by default CUSTOM function return text value, so we need text control
                return "text";
            } else if (functionType == DataSourceEnums.AggregateFunctionType.FIRST || functionType == DataSourceEnums.AggregateFunctionType.LAST) {
                return "datasourceitem";
            } else {
                return "numeric";
            }
        }
        DataSource dataSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(control.getDataSourceId());
        if (dataSource == null) {
            return "";
        } else {
            DataField dataField = dataSource.getFieldById(fieldId);
            return dataField == null ? "" : dataField.getFieldType();
        }
    }

    /**
     * Every name not listed, including text, address, the media types and the empty string, maps
     * to DataType.TEXT.
     */
    public static DataType getFieldType(DSCalculatedField control) {
        if (control.getAggregateFunction().getFunctionType() == DataSourceEnums.AggregateFunctionType.COUNT) {
            return DataType.NUMBER;
        }

        final String type = getDsFieldType(control);
        switch (type) {
            case "datetime":
                return DataType.DATETIME;
            case "date":
                return DataType.DATE;
            case "time":
                return DataType.TIME;
            case "fulltime":
                return DataType.FULL_TIME;
            case "numeric":
                return DataType.NUMBER;
            case "boolean":
                return DataType.BOOLEAN;
            default:
                return DataType.TEXT;
        }
    }
}
