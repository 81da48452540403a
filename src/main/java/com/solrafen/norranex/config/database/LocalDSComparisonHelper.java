/*
 * Decides whether one stored field value, held as a string, passes one where item during local
 * filtering. rowWasPassedFilterItem is the only entry point. It checks IS_NULL on the raw value,
 * turns any other null into an empty string, then dispatches on field type to a date/time, text,
 * numeric, location or boolean comparison. Unsupported conditions and unknown field types make the
 * row fail rather than throw. Operands come from the where item's query variables: mostly the
 * single value, plus "from", "to", "location" and "distance".
 */
package com.solrafen.norranex.config.database;

import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.utils.DateTimeUtils;
import com.solrafen.norranex.utils.DistanceUtils;
import com.solrafen.norranex.utils.LocationUtils;

import java.util.Calendar;

abstract class LocalDSComparisonHelper {

    /**
     * An empty stored value never matches. Boolean.parseBoolean treats anything but "true" (in any
     * case) as false, so a stored "yes" equals a query of "false".
     */
    private static boolean applyBooleanComparison(WhereItem whereItem, String dsItemValue) {
        if (dsItemValue.length() == 0) {
            return false;
        }

        Boolean fieldValue = Boolean.parseBoolean(dsItemValue);
        Boolean queryValue = Boolean.parseBoolean(whereItem.getQuerySingleVarValue());

        switch (whereItem.getCondition()) {
            case EQUALS:
                return fieldValue.equals(queryValue);
            case NOT_EQUALS:
                return !fieldValue.equals(queryValue);
            default:
                return false;
        }
    }

    /**
     * The stored value is truncated to the minute, but query values are not, so a query equals a
     * stored value only if it also falls on a whole minute. Calendar.equals compares calendar
     * settings such as time zone as well as the instant. When a query value parses to null,
     * before, after and equals all return false, so only NOT_EQUALS can match.
     */
    private static boolean applyDateTimeComparison(WhereItem whereItem, String dsItemStrValue) {
        if (dsItemStrValue.length() == 0) {
            return false;
        }

        String fieldType = whereItem.getField().getFieldType();
        Calendar dsItemValue = DateTimeUtils.parseUTCDateTime(fieldType, dsItemStrValue);
        if (dsItemValue == null) {
            return false;
        }
        dsItemValue.set(Calendar.SECOND, 0);
        dsItemValue.set(Calendar.MILLISECOND, 0);
        String querySingleVarValueStr = null;

        if (whereItem.getQuerySingleVarValue() != null) {
            querySingleVarValueStr = whereItem.getQuerySingleVarValue();
        }

        switch (whereItem.getCondition()) {
            case EQUALS:
                return dsItemValue.equals(DateTimeUtils.parseUTCDateTime(fieldType, querySingleVarValueStr));
            case NOT_EQUALS:
                return !dsItemValue.equals(DateTimeUtils.parseUTCDateTime(fieldType, querySingleVarValueStr));
            case LESS:
                return dsItemValue.before(DateTimeUtils.parseUTCDateTime(fieldType, querySingleVarValueStr));
            case GREATER:
                return dsItemValue.after(DateTimeUtils.parseUTCDateTime(fieldType, querySingleVarValueStr));
            case LESS_OR_EQUAL:
                Calendar ltqValue = DateTimeUtils.parseUTCDateTime(fieldType, querySingleVarValueStr);
                return dsItemValue.before(ltqValue) || dsItemValue.equals(ltqValue);
            case GREATER_OR_EQUAL:
                Calendar gtqValue = DateTimeUtils.parseUTCDateTime(fieldType, querySingleVarValueStr);
                return dsItemValue.after(gtqValue) || dsItemValue.equals(gtqValue);
            // RANGE includes both ends; the lower bound comes from the single value and the upper
            // from "to". For example, a stored 10:30 passes with single 10:00 and to 11:00.
            case RANGE:
                Calendar rangeToValue = DateTimeUtils.parseUTCDateTime(fieldType, whereItem.getQueryVarValue("to"));
                Calendar rangeFromValue = DateTimeUtils.parseUTCDateTime(fieldType, whereItem.getQuerySingleVarValue());
                return (dsItemValue.after(rangeFromValue) || dsItemValue.equals(rangeFromValue)) && (dsItemValue.before(rangeToValue) || dsItemValue.equals(rangeToValue));
            default:
                return false;
        }
    }

    /**
     * Only a real null or the literal text "null" counts as null; an empty string does not.
     */
    private static boolean applyIsNullComparation(String dsItemStrValue) {
        if (dsItemStrValue == null) {
            return true;
        }
        return "null".equals(dsItemStrValue);
    }

    /**
     * The distance from calcDistance is passed through km2mi and compared with "distance",
     * inclusive at the limit. WITHIN_X_MILES keeps rows at or under it, and any other condition
     * keeps rows at or over it. An unparsable row or query location fails the row, while a missing
     * or non-numeric "distance" throws.
     */
    private static boolean applyLocationComparison(WhereItem whereItem, String dsItemValue) {
        SLocationValue rowLocation = LocationUtils.parseLocation(dsItemValue, "");
        SLocationValue queryLocation = LocationUtils.parseLocation(whereItem.getQueryVarValue("location"), "");
        if (rowLocation == null) {
            return false;
        }
        if (queryLocation == null) {
            return false;
        }
        double distance = Double.parseDouble(whereItem.getQueryVarValue("distance"));
        double locationDistance = DistanceUtils.km2mi(DistanceUtils.calcDistance(rowLocation.getLatitude(), rowLocation.getLongitude(), queryLocation.getLatitude(), queryLocation.getLongitude()));
        if (whereItem.getCondition().equals(AdvancedSearchCondition.WITHIN_X_MILES)) {
            return locationDistance <= distance;
        } else {
            return locationDistance >= distance;
        }
    }

    /**
     * Both sides are parsed as doubles, so "5" equals "5.0". An empty stored value fails the row,
     * but non-numeric stored or query text throws NumberFormatException. Unlike the date range,
     * RANGE here reads "from" and "to" and includes both ends, so 5 passes from 5 to 10.
     */
    private static boolean applyNumericComparison(WhereItem whereItem, String valueToCompareStr) {
        if (valueToCompareStr.length() == 0) {
            return false;
        }

        double dsItemValue = Double.parseDouble(valueToCompareStr);
        switch (whereItem.getCondition()) {
            case EQUALS:
                return dsItemValue == Double.parseDouble(whereItem.getQuerySingleVarValue());
            case NOT_EQUALS:
                return dsItemValue != Double.parseDouble(whereItem.getQuerySingleVarValue());
            case LESS:
                return dsItemValue < Double.parseDouble(whereItem.getQuerySingleVarValue());
            case GREATER:
                return dsItemValue > Double.parseDouble(whereItem.getQuerySingleVarValue());
            case LESS_OR_EQUAL:
                return dsItemValue <= Double.parseDouble(whereItem.getQuerySingleVarValue());
            case GREATER_OR_EQUAL:
                return dsItemValue >= Double.parseDouble(whereItem.getQuerySingleVarValue());
            case RANGE:
                final double from = Double.parseDouble(whereItem.getQueryVarValue("from"));
                final double to = Double.parseDouble(whereItem.getQueryVarValue("to"));

                return (dsItemValue >= from) && (dsItemValue <= to);
            default:
                return false;
        }
    }

    /**
     * EQUALS and NOT_EQUALS are case-sensitive, while the contains checks lower-case both sides,
     * so "Main St" contains "main". A null single value is unequal under EQUALS but throws under
     * the contains checks.
     */
    private static boolean applyTextComparison(WhereItem whereItem, String dsItemValue) {
        switch (whereItem.getCondition()) {
            case EQUALS:
                return dsItemValue.equals(whereItem.getQuerySingleVarValue());
            case NOT_EQUALS:
                return !dsItemValue.equals(whereItem.getQuerySingleVarValue());
            case CONTAINS:
                return dsItemValue.toLowerCase().contains(whereItem.getQuerySingleVarValue().toLowerCase());
            case DOES_NOT_CONTAIN:
                return !dsItemValue.toLowerCase().contains(whereItem.getQuerySingleVarValue().toLowerCase());
            default:
                return false;
        }
    }

    /**
     * IS_NULL must be tested before null becomes an empty string, or a null value could no longer
     * be told from "". The switch needs a non-null field type, since switching on a null String
     * throws NullPointerException.
     */
    public static boolean rowWasPassedFilterItem(String dsItemStrValue, WhereItem whereItem) {
        boolean result = false;
        if (AdvancedSearchCondition.IS_NULL.equals(whereItem.getCondition())) {
            result = applyIsNullComparation(dsItemStrValue);
        } else {
            String fieldType = whereItem.getField().getFieldType();
            if (dsItemStrValue == null) {
                dsItemStrValue = "";
            }
            switch (fieldType) {
                case "datetime":
                case "time":
                case "fulltime":
                case "date": {
                    result = applyDateTimeComparison(whereItem, dsItemStrValue);
                    break;
                }
                case "enum":
                case "text":
                case "address":{
                    result = applyTextComparison(whereItem, dsItemStrValue);
                    break;
                }
                case "numeric":{
                    result = applyNumericComparison(whereItem, dsItemStrValue);
                    break;
                }
                case "location":{
                    result = applyLocationComparison(whereItem, dsItemStrValue);
                    break;
                }
                case "boolean":{
                    result = applyBooleanComparison(whereItem, dsItemStrValue);
                    break;
                }
                default:
                    break;
            }
        }
        return result;
    }

}
