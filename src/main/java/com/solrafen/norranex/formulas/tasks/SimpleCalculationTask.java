/*
 * Computes the value of an ordinary formula for a control and wraps it in the value type that
 * control stores. calculateFormula first derives a data type from the control.
 * calculationProcessing then chooses among payment-amount functions, a kept parent-field value and
 * the generic recalculate. The resulting text is parsed into a numeric, calendar, location or text
 * value. Payment amounts come from the form's payment control and the first address found among
 * the form's values.
 */
package com.solrafen.norranex.formulas.tasks;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.CalculatedField;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.controls.DatetimeInput;
import com.solrafen.norranex.config.controls.FileUploadInput;
import com.solrafen.norranex.config.controls.LocationInput;
import com.solrafen.norranex.config.controls.MultipleChoiceList;
import com.solrafen.norranex.config.controls.PaymentControl;
import com.solrafen.norranex.config.controls.TextInput;
import com.solrafen.norranex.config.values.SAddressInputValue;
import com.solrafen.norranex.config.values.SCalculatedValue;
import com.solrafen.norranex.config.values.SCalendarValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.config.values.SNumericValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.mapper.CalendarValueMapper;
import com.solrafen.norranex.config.values.mapper.LocationValueMapper;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;
import com.solrafen.norranex.formulas.Calculation;
import com.solrafen.norranex.payments.PaymentDetails;
import com.solrafen.norranex.payments.sources.PaymentSourceFactory;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import timber.log.Timber;

class SimpleCalculationTask extends ValueCalculationTask {
    SimpleCalculationTask(Calculation calculation, Map controlNames, SFormValue formValue, boolean notRecalculateParent, Integer index) {
        super(calculation, controlNames, formValue, notRecalculateParent, index);
    }

    /**
     * A null type gives an empty string. A number calculated field whose whole formula is one of
     * the four payment functions takes its amount from payment details. Otherwise a kept parent
     * value wins, and the generic recalculate runs only when that is null.
     */
    private String calculationProcessing(Control control, String value, DataType fieldType) {
        if (fieldType == null) {
            return "";
        } else if (control instanceof CalculatedField
                && fieldType.equals(DataType.NUMBER)
                && isPaymentAmountFormula(value)) {
            return recalculatePaymentAmount(value);
        } else {
            String customCalculateValue = processCustomCalculations(value, control);
            if (customCalculateValue != null) {
                return customCalculateValue;
            } else {
                // This two-argument recalculate is a different method from the three-argument one
                // overridden in ValueCalculationTask.
                return recalculate(value, fieldType);
            }
        }
    }

    /**
     * Returns null for control kinds not listed, which makes calculationProcessing return an empty
     * string. Text inputs keep only the number and currency types; every other text data type
     * becomes TEXT.
     */
    private DataType getCalculatedFieldType(Control control, String value) {
        if (control instanceof CalculatedField) {
            return ((CalculatedField) control).getFieldType();
        } else if (control instanceof TextInput) {
            switch (((TextInput) control).getDataType()) {
                case NUMBER:
                    return DataType.NUMBER;
                case CURRENCY:
                    return DataType.CURRENCY;
                default:
                    return DataType.TEXT;
            }
        } else if (control instanceof DatetimeInput) {
            return ((DatetimeInput) control).getFormat();
        } else if (control instanceof FileUploadInput) {
            // For file uploads the formula text is used as the formula field name when looking up
            // the datasource field type.
            return getFieldDataType((FileUploadInput) control, value);
        } else if (control instanceof MultipleChoiceList
                || control instanceof LocationInput) {
            return DataType.TEXT;
        }
        return null;
    }

    /**
     * An empty id yields null without touching the config; otherwise the field's type name is read
     * from the datasource in the app config and mapped.
     */
    public static DataType getDataTypeByFieldId(String dataSourceFieldId, int datasourceId) {
        if (dataSourceFieldId.isEmpty()) return null;

        GlobalApplication globalApplication = GlobalApplication.getInstance();
        Config appConfig = globalApplication.getAppConfig();
        String fieldType = appConfig.getDataSourceById(datasourceId).getFieldById(dataSourceFieldId).getFieldType();

        return getDataTypeByFieldType(fieldType);
    }

    /**
     * Maps datasource type names to form data types: "location" and "numeric" both give NUMBER,
     * "address" gives EMAIL, and unknown names give null.
     */
    private static DataType getDataTypeByFieldType(String fieldType) {
        switch (fieldType) {
            case "text":
                return DataType.TEXT;
            case "datetime":
                return DataType.DATETIME;
            case "date":
                return DataType.DATE;
            case "time":
                return DataType.TIME;
            case "address":
                return DataType.EMAIL;
            case "location":
            case "numeric":
                return DataType.NUMBER;
            case "boolean":
                return DataType.BOOLEAN;
            default:
                return null;
        }
    }

    /**
     * Finds which datasource field of the upload control backs the formula field and returns its
     * data type, or null when the mapped id is empty.
     */
    public static DataType getFieldDataType(FileUploadInput fileUploadInput, String formulaFieldName) {
        String dataSourceFieldId = fileUploadInput.getFieldIdByFormulaField(formulaFieldName);
        if (dataSourceFieldId.isEmpty()) return null;
        return getDataTypeByFieldId(dataSourceFieldId, fileUploadInput.getDatasourceId());
    }

    /**
     * Reads the current user, the control with the form's own control id, and the first non-null
     * address among the form's address values. If no such address exists, an empty Address is
     * used. The payment source built from these values supplies the details.
     */
    private PaymentDetails getPaymentDetails() throws IOException,
            PaymentDetails.InsufficientPaymentInfoException, PaymentDetails.WrongAddressException {
        GlobalApplication globalApplication = GlobalApplication.getInstance();
        Config appConfig = globalApplication.getAppConfig();
        int userId = globalApplication.getUserInfo().getID();

        appConfig.getPaymentSettings();
        // The cast requires the form's control id to identify a PaymentControl.
        PaymentControl control = (PaymentControl) appConfig.getControlById(getFormValue().getControlId());

        SAddressInputValue.Address address = new SAddressInputValue.Address();
        for (SValue sValue : getFormValue().getValues()) {
            if (sValue instanceof SAddressInputValue) {
                SAddressInputValue value = (SAddressInputValue) sValue;

                if (value.getAddress() != null) {
                    address = value.getAddress();
                    break;
                }
            }
        }

        return PaymentSourceFactory.getPaymentSourceImpl(null, control, getFormValue(), userId)
                .getPaymentDetails(address);
    }

    /**
     * Only exact matches count; for example, "TOTAL() + 1" or " TOTAL()" is not treated as a
     * payment formula.
     */
    private boolean isPaymentAmountFormula(String value) {
        return "SHIPPING_AMOUNT()".equals(value) ||
                "TAX_AMOUNT()".equals(value) ||
                "SUBTOTAL()".equals(value) ||
                "TOTAL()".equals(value);
    }

    /**
     * When the formula references a parent field and parent recalculation is off, the form's
     * current value for the control is kept. Returns null so normal recalculation runs in every
     * other case.
     */
    private String processCustomCalculations(String value, Control control) {
        if (value.contains("<parentfield.") && isNotRecalculateParent()) {
            SValue valueByControl = getFormValue().getValueByControlId(control.getControlId());
            if (valueByControl != null) {
                return SValueAdapter.toString(valueByControl);
            }
        }
        return null;
    }

    /**
     * Returns "0" when fetching details throws one of the listed exceptions or the name is
     * unknown. The name is first mapped to a local code, and that code then selects the amount.
     */
    private String recalculatePaymentAmount(String value) {
        String amount = BigDecimal.ZERO.toString();

        try {
            final int SHIPPING_AMOUNT_FORMULA = 0;
            final int TAX_AMOUNT_FORMULA = 1;
            final int SUBTOTAL_FORMULA = 2;
            final int TOTAL_FORMULA = 3;

            PaymentDetails details = getPaymentDetails();

            int amountType;
            switch (value) {
                case "SHIPPING_AMOUNT()":
                    amountType = SHIPPING_AMOUNT_FORMULA;
                    break;
                case "TAX_AMOUNT()":
                    amountType = TAX_AMOUNT_FORMULA;
                    break;
                case "SUBTOTAL()":
                    amountType = SUBTOTAL_FORMULA;
                    break;
                case "TOTAL()":
                    amountType = TOTAL_FORMULA;
                    break;
                default:
                    amountType = -1;
            }

            switch (amountType) {
                case SHIPPING_AMOUNT_FORMULA:
                    amount = details.getShippingAmount().toString();
                    break;
                case TAX_AMOUNT_FORMULA:
                    amount = details.getTaxAmount().toString();
                    break;
                case SUBTOTAL_FORMULA:
                    amount = details.getSubtotal().toString();
                    break;
                case TOTAL_FORMULA:
                    amount = details.getTotal().toString();
                    break;
            }
        } catch (IOException | PaymentDetails.InsufficientPaymentInfoException | PaymentDetails.WrongAddressException e) {
            Timber.e(e);
        }

        return amount;
    }

    @Override
    SValue calculateFormula(String value, Control control, String valueControlId) {
        String calculationValue = calculationProcessing(control, value, getCalculatedFieldType(control, value));
        SValue calculatedSValue;
        // For number fields, empty or non-numeric text leaves the decimal unset, so "12.50"
        // becomes 12.50 while "abc" gives an empty numeric value. Calendar types parse the text in
        // that format, and other calculated field types return null.
        if (control instanceof CalculatedField) {
            DataType fieldType = ((CalculatedField) control).getFieldType();
            SValue preCalculatedValue = null;
            switch (fieldType) {
                case NUMBER:
                    preCalculatedValue = new SNumericValue(control.getControlId());
                    if (StringUtils.isNotEmpty(calculationValue) && NumberUtils.isNumber(calculationValue)) {
                        ((SNumericValue) preCalculatedValue).setDecimalValue(new BigDecimal(calculationValue));
                    }
                    calculatedSValue = new SCalculatedValue(control.getControlId(), fieldType);
                    ((SCalculatedValue) calculatedSValue).setCalculatedValue(preCalculatedValue);
                    break;
                case TIME:
                case FULL_TIME:
                case DATETIME:
                case DATE:
                    preCalculatedValue = new SCalendarValue(control.getControlId());
                    ((SCalendarValue) preCalculatedValue).setFormat(fieldType);
                    CalendarValueMapper.fromString(((SCalendarValue) preCalculatedValue), calculationValue);
                    calculatedSValue = new SCalculatedValue(control.getControlId(), fieldType);
                    ((SCalculatedValue) calculatedSValue).setCalculatedValue(preCalculatedValue);
                    break;
                default:
                    calculatedSValue = null;
            }
        } else if (control instanceof DatetimeInput) {
            // Date-time and location values take valueControlId, while the other branches use the
            // control's own id.
            calculatedSValue = new SCalendarValue(valueControlId);
            SCalendarValue calculatedValue = (SCalendarValue) calculatedSValue;
            calculatedValue.setFormat(((DatetimeInput) control).getFormat());
            CalendarValueMapper.fromString(calculatedValue, calculationValue);
        } else if (control instanceof LocationInput) {
            SLocationValue sLocationValue = new SLocationValue();
            sLocationValue.setControlId(valueControlId);
            LocationValueMapper.fromString(sLocationValue, calculationValue);
            calculatedSValue = sLocationValue;
        } else {
            // Any other control gets the text unchanged, including an empty string.
            calculatedSValue = new STextValue(control.getControlId());
            ((STextValue) calculatedSValue).setTextValue(calculationValue);
        }
        return calculatedSValue;
    }
}
