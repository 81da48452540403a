package com.solrafen.norranex.config.datasource;

import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Class designed for holding comprehensive information about aggregate functions
 */
public class AggregateFunction implements Serializable {

    private static final long serialVersionUID = -6125064654992346305L;

    /**
     * String representation of the function, could be preset or custom one
     */
    private String rawFunctionString;

    /**
     * Function type, one of the known function types
     */
    private DataSourceEnums.AggregateFunctionType functionType = DataSourceEnums.AggregateFunctionType.NONE;

    /**
     * Field on which function is applied
     */
    private String affectedField;


    /**
     * Parses string representation and produce {@link AggregateFunction} instance describing this function. The
     * function is expected in form {@code FUNCTION_TYPE(affectedField)}
     *
     * @param rawFunctionString string representation of the function in form {@code FUNCTION_TYPE(affectedField)}.
     * @return instance of the {@link AggregateFunction} which describes the calculation
     */
    public static AggregateFunction fromString(String rawFunctionString) {
        AggregateFunction aggregateFunction = new AggregateFunction();

        // Group 1 is the type name and group 2 is everything up to the last closing parenthesis.
        // For "SUM(price)" this gives "SUM" and "price".
        Pattern pt = Pattern.compile("(\\b[^()]+)\\((.*)\\)");
        Matcher m = pt.matcher(rawFunctionString);
        // Input with no parenthesised part matches nothing. It yields NONE, and the affected field
        // stays null.
        if (m.find()) {
            aggregateFunction.functionType = DataSourceEnums.AggregateFunctionType.fromValue(m.group(1));
            String affectedField = m.group(2);
            // An empty argument, as in "count()", gives an empty affected field.
            aggregateFunction.affectedField = StringUtils.isNotEmpty(affectedField) ? affectedField : "";
        } else {
            aggregateFunction.functionType = DataSourceEnums.AggregateFunctionType.NONE;
        }

        aggregateFunction.rawFunctionString = rawFunctionString;
        return aggregateFunction;
    }

    /**
     * Creates default {@link DataSourceEnums.AggregateFunctionType#NONE} function without any affected fields
     *
     * @return instance of default none function
     */
    public static AggregateFunction none() {
        return new AggregateFunction();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AggregateFunction that = (AggregateFunction) o;

        // rawFunctionString is not compared, so equality depends only on type and affected field.
        // This keeps equals consistent with hashCode.
        if (that.getFunctionType() != this.getFunctionType()) {
            return false;
        }

        return !(that.affectedField != null ? !that.affectedField.equals(this.affectedField) : this.affectedField != null);

    }

    public String getAffectedField() {
        // CUSTOM functions report no affected field. Their text is kept only in rawFunctionString.
        return functionType != DataSourceEnums.AggregateFunctionType.CUSTOM ? affectedField : "";
    }

    /**
     * Returns field name built from the function type and the affected field
     *
     * @return new field name based of affect filed and function type
     */
    public String getFieldName() {
        // Aggregates uses this as its map key. "SUM(price)" gives "sum_price", and a null affected
        // field leaves nothing after the underscore.
        return functionType.getValue() + "_" + StringUtils.defaultString(affectedField);
    }

    /**
     * Returns calculated type for the aggregate function, in general it would depends on the function type. In case of
     * <b>{@link DataSourceEnums.AggregateFunctionType#COUNT}</b>, <b>{@link DataSourceEnums.AggregateFunctionType#SUM}</b> or <b>{@link DataSourceEnums.AggregateFunctionType#AVG}</b>
     * functions type always will be <b>numeric</b>, for <b>{@link DataSourceEnums.AggregateFunctionType#FIRST}</b> and <b>{@link DataSourceEnums.AggregateFunctionType#LAST}</b>,
     * <b>{@link DataSourceEnums.AggregateFunctionType#MAX}</b> and <b>{@link DataSourceEnums.AggregateFunctionType#MIN}</b> calculated based on
     * source affected field data type
     *
     * @return calculated type of derived field
     */
    public String getFieldType(DataSource dataSource) {
        if (dataSource == null) {
            return null;
        }
        String fieldTypeName = null;
        DataSourceEnums.AggregateFunctionType type = getFunctionType();
        // NONE and CUSTOM match no case and return null. So does a FIRST, LAST, MAX or MIN whose
        // field is not found.
        switch (type) {
            case FIRST:
            case LAST:
            case MAX:
            case MIN:
                DataField field = dataSource.getFieldById(getAffectedField());
                if (field != null) {
                    fieldTypeName = field.getFieldType();
                }
                break;
            case COUNT:
            case SUM:
            case AVG:
                fieldTypeName = "numeric";
                break;
        }

        return fieldTypeName;
    }

    public DataSourceEnums.AggregateFunctionType getFunctionType() {
        return functionType;
    }

    @Override
    public int hashCode() {
        int result = functionType.hashCode();
        result = 31 * result + (affectedField != null ? affectedField.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // CUSTOM is written back as its original text. Other types are rebuilt in lower case, so
        // "SUM(price)" becomes "sum(price)".
        if (functionType == DataSourceEnums.AggregateFunctionType.CUSTOM) {
            return rawFunctionString;
        } else {
            return functionType.getValue() + "(" + StringUtils.defaultString(affectedField) + ")";
        }
    }
}
