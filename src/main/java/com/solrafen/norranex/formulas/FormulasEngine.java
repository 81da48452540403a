package com.solrafen.norranex.formulas;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.CalculatedField;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.controls.DatetimeInput;
import com.solrafen.norranex.config.controls.RadioGroup;
import com.solrafen.norranex.config.controls.TextInput;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DsValueMapper;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.values.SCalculatedValue;
import com.solrafen.norranex.config.values.SCalendarValue;
import com.solrafen.norranex.config.values.SCodeValue;
import com.solrafen.norranex.config.values.SListValue;
import com.solrafen.norranex.config.values.SNumericValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.mapper.ListValueMapper;
import com.solrafen.norranex.config.values.mapper.NumericValueMapper;
import com.solrafen.norranex.formulas.parser.FormulaLexer;
import com.solrafen.norranex.formulas.parser.FormulaParser;
import com.solrafen.norranex.utils.DateTimeUtils;
import com.solrafen.norranex.utils.DistanceUtils;
import com.solrafen.norranex.utils.LocationUtils;
import com.solrafen.norranex.utils.UserLoginInfoUtils;
import com.solrafen.norranex.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.BufferedTokenStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.atn.PredictionMode;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Evaluates formula text with the generated FormulaParser and caches results. The static helpers
 * convert and combine numbers, dates, text and locations.
 */
public abstract class FormulasEngine {

    /**
     * Static and shared by all callers; keyed by the wrapped expression plus the type name.
     */
    private static HashMap<String, String> cache = new HashMap<String, String>();

    /**
     * Matches a <name> tag with no angle brackets inside; group 1 holds the name, so "<Field 1>"
     * gives "Field 1".
     */
    public static final Pattern variablesPattern = Pattern.compile("<([^<>]*)>");

    public static final DecimalFormat decimalFormat;

    static {
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        decimalFormat.setGroupingUsed(false);
    }

    // DecimalFormat to get values from NumberFields
    // for correct parsing to big decimal value
    public static final DecimalFormat numberFieldValueFormat;

    static {
        numberFieldValueFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        // Parsing yields BigDecimal rather than double; formatting keeps at most 6 fraction
        // digits.
        numberFieldValueFormat.setParseBigDecimal(true);
        numberFieldValueFormat.setGroupingUsed(false);
        numberFieldValueFormat.setMaximumFractionDigits(6);
        numberFieldValueFormat.setMinimumFractionDigits(0);
    }

    private static Random randomGenerator = new Random(System.currentTimeMillis());

    /**
     * Any cache key containing one of these names bypasses the cache.
     */
    public static final String[] NOT_CACHED_FUNCTIONS = new String[]{"FULLTIME", "NOW", "RAND", "IS_ONLINE", "GUID", "RANDOM"};

    public static void clearCache() {
        cache.clear();
    }

    /**
     * Division of two BigDecimal values
     *
     * @throws ArithmeticException if divider is 0.
     */
    public static BigDecimal divide(BigDecimal val1, BigDecimal val2) {
        // equals also compares scale, so 0.00 passes this check; both divisions below then throw
        // ArithmeticException themselves, so a zero divisor of any scale still ends in that
        // exception.
        if (val2.equals(BigDecimal.ZERO)) {
            throw new ArithmeticException();
        }
        BigDecimal result;
        try {
            // The first attempt keeps val1's scale; whenever it throws, the fallback gives 6
            // decimal places rounded half up, so 2 / 3 becomes 0.666667.
            result = val1.divide(val2, 7);
        } catch (ArithmeticException e) {
            result = val1.divide(val2, 6, BigDecimal.ROUND_HALF_UP);
        }
        return result;
    }

    public static String dateToString(Date date) {
        if (date == null) {
            return "";
        }
        return DateTimeUtils.convertDateToLocalString(date, "datetime");
    }

    public static boolean isEmpty(String value) {
        // True for null and ""; whitespace counts as content.
        return StringUtils.isEmpty(value);
    }

    public static boolean isEmpty(BigDecimal value) {
        return value == null;
    }

    public static boolean isEmpty(Date value) {
        return value == null;
    }

    public static void log(Object... values) {
    }

    /**
     * Rounds the BigDecimal value towards negative infinity to a whole number.
     *
     * @param value - BigDecimal number
     * @return the rounded value, or null if value is null
     */
    public static BigDecimal floor(BigDecimal value) {
        // For example, -1.5 becomes -2 and 1.5 becomes 1.
        return value != null ? value.setScale(0, BigDecimal.ROUND_FLOOR) : null;
    }

    public static BigDecimal mod(BigDecimal val1, BigDecimal val2) {
        // remainder takes the dividend's sign before flooring: 7 mod 3 is 1, -7 mod 3 is -1, 7.5
        // mod 2 is 1 and -7.5 mod 2 is -2. A zero divisor throws ArithmeticException.
        return val1.remainder(val2).setScale(0, BigDecimal.ROUND_FLOOR);
    }

    public static BigDecimal round(BigDecimal value, int places) {
        // HALF_UP: 2.345 to 2 places gives 2.35, and -2.5 to 0 places gives -3. Null stays null.
        return value != null ? value.setScale(places, RoundingMode.HALF_UP) : null;
    }

    /**
     * Returns a BigDecimal rounded according to the places string argument.
     *
     * @param value
     * @param places - quantity of digits after floating point
     */
    public static BigDecimal round(BigDecimal value, String places) {
        // places must be an integer string; anything else throws NumberFormatException.
        return round(value, Integer.parseInt(places));
    }

    public static BigDecimal random() {
        // Yields 0 up to Integer.MAX_VALUE - 1, from a fresh Random on each call.
        return new BigDecimal(new Random().nextInt(Integer.MAX_VALUE));
    }

    public static BigDecimal random(int minValue, int maxValue) {
        // Both bounds are inclusive, so random(1, 6) yields 1 to 6. maxValue below minValue throws
        // IllegalArgumentException, and the range must fit in an int.
        return new BigDecimal(new Random().nextInt(maxValue - minValue + 1) + minValue);
    }

    public static String formatToLocation(String address) {
        return LocationUtils.getLocationStringByAddress(address);
    }

    public static String formatToAddress(String location) {
        // location must be "lat,lng"; without a comma locations[1] throws
        // ArrayIndexOutOfBoundsException. Unparsable parts give "".
        String[] locations = location.split(",");
        BigDecimal latitude = stringToDecimal(locations[0]);
        BigDecimal longitude = stringToDecimal(locations[1]);
        if (latitude != null && longitude != null) {
            return LocationUtils.getAddressStringByLocation(latitude.doubleValue(), longitude.doubleValue());
        }
        return "";
    }

    public static String formatToCurrency(String value) {
        // Quotes are not stripped here, and a non-numeric value throws NumberFormatException.
        return formatToCurrency(new BigDecimal(value));
    }

    public static String formatToCurrency(BigDecimal value) {

        return Utils.getCurrencyFromBigDecimal(value);
    }

    public static String formatToDate(Date date) {
        if (date != null) {
            return DateTimeUtils.convertDateToLocalString(date, "date");
        }
        return "";
    }

    public static String formatToTime(Date date) {
        if (date != null) {
            return DateTimeUtils.convertDateToLocalString(date, "time");
        }
        return "";
    }

    /**
     * Format date with the given SimpleDateFormat pattern
     *
     * @param date    - Date object
     * @param pattern - pattern describing datetime as string
     */
    public static String formatDate(Date date, String pattern) {
        if (date != null) {
            // A new formatter is built per call in the default locale; an invalid pattern throws
            // IllegalArgumentException.
            return new SimpleDateFormat(pattern).format(date);
        }
        return "";
    }

    /**
     * Get date part of a Date object
     *
     * @param date - Date object
     * @param part - part of Date. Function get the part of Date object
     *             based on the token: Month, Day, Year, Hours, Minutes or Seconds.
     * @return - part of the Date object
     */
    public static int extractDatePart(Date date, int part) {
        int result;

        Calendar cal = Calendar.getInstance();
        // date must not be null. Fields are read in the default time zone.
        cal.setTime(date);

        // Calendar months are zero-based, so the first month comes out as 1.
        if (part == Calendar.MONTH) {
            result = cal.get(part) + 1;
        } else {
            result = cal.get(part);
        }

        if (part == Calendar.DAY_OF_WEEK) {
            // Calendar numbers Sunday 1 through Saturday 7; this remaps to Monday 1 through Sunday
            // 7.
            if (result == Calendar.SUNDAY) {
                result = 7;
            } else {
                result -= 1;
            }
        }

        return result;
    }

    /**
     * Format date to the string containing
     * a full date and time
     *
     * @param date - Date object
     */
    public static String fullDateTimeToString(Date date) {
        if (date == null) {
            return "";
        }
        return DateTimeUtils.convertDateToLocalString(date, "fulltime");
    }

    public static Date stringToDateTimeWithDefaultFormat(String fieldValue) {
        // Fields need no zero padding, and the hour is 12-hour with an AM/PM marker.
        return DateTimeUtils.localStringToDateWithFormat(fieldValue, "M/d/yyyy h:m a", "datetime");
    }

    public static Date stringToDateWithDefaultFormat(String fieldValue) {
        return DateTimeUtils.localStringToDateWithFormat(fieldValue, "M/d/yyyy", "date");
    }

    public static Date stringToTimeWithDefaultFormat(String fieldValue) {
        return DateTimeUtils.localStringToDateWithFormat(fieldValue, "h:m a", "time");
    }

    /**
     * Parse the string to Date value
     *
     * @param mDate - string with datetime
     */
    public static Date stringToDate(String mDate) {
        Date date = null;
        try {
            date = DateTimeUtils.parseUTCStringDateForFormulas(mDate);
        } catch (ParseException e) {
            Timber.e(e.toString());
        }
        if (date == null) {
            // A parse failure returns null rather than throwing.
            Timber.v("Error parsing for date: " + mDate);
        }

        return date;
    }

    /**
     * Parse the string to BigDecimal value
     *
     * @param value - string with numeric value
     */
    public static BigDecimal stringToDecimal(String value) {
        try {
            // Quotes are removed before trimming, so "\" 12.50 \"" gives 12.50, but a quoted value
            // with outer spaces stays unparsable and returns null. A null value also returns null,
            // since the exception is caught.
            String originalStringValue = trimString(value);
            if (StringUtils.isEmpty(originalStringValue)) {
                return null;
            }
            return new BigDecimal(originalStringValue.trim());
        } catch (Exception e) {
            return null;
        }
    }

    public static String trimString(String value) {
        // The length check keeps a lone quote character, which both starts and ends with a quote,
        // from reaching substring(1, 0). Only one pair of outer quotes is removed, and a null
        // value throws.
        if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * Difference between two dates in whole seconds
     *
     * @param date1
     * @param date2
     */
    public static BigDecimal dateDiff(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            // The result is positive when date1 is later. Integer division truncates toward zero,
            // so 1999 ms gives 1 and -1999 ms gives -1.
            long seconds = (date1.getTime() - date2.getTime()) / 1000L;
            return BigDecimal.valueOf(seconds);
        }
        return null;
    }

    /**
     * Difference between two dates in days, with the time of day reset to midnight
     *
     * @param date1
     * @param date2
     */
    public static Double inDays(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            cal1.set(Calendar.HOUR_OF_DAY, 0);
            cal1.set(Calendar.MINUTE, 0);
            cal1.set(Calendar.SECOND, 0);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            cal2.set(Calendar.HOUR_OF_DAY, 0);
            cal2.set(Calendar.MINUTE, 0);
            cal2.set(Calendar.SECOND, 0);
            // Milliseconds are not cleared. Rounding the day count absorbs them, and also a 23- or
            // 25-hour day across a daylight-saving change. 8.64E07 is the number of milliseconds
            // in a day.
            return (double) Math.round((cal1.getTimeInMillis() - cal2.getTimeInMillis()) / 8.64E07);
        }
        return null;
    }

    /**
     * Convert BigDecimal value to String
     *
     * @param value - the BigDecimal value
     * @return String representation of BigDecimal
     */
    public static String decimalToString(BigDecimal value) {
        // 2.500 becomes "2.5" and 1E+3 becomes "1000". value must not be null.
        return value.stripTrailingZeros().toPlainString();
    }

    /**
     * Convert BigDecimal value to String with saving a number
     * specified decimal places
     *
     * @param value  - the BigDecimal value
     * @param digits - quantity of number decimal places. Only integers are allowed.
     */
    public static String decimalToString(BigDecimal value, String digits) {
        int fd = Integer.parseInt(digits);
        // The shared format is reset on every call, so earlier digit settings never carry over.
        // 1234.5 with "2" gives "1234.50" since grouping is off.
        decimalFormat.setMaximumFractionDigits(fd);
        decimalFormat.setMinimumFractionDigits(fd);
        return decimalFormat.format(value);
    }

    /**
     * Calculate distance between two points in miles or kilometers
     *
     * @param lat1 - first point latitude
     * @param lng1 - first point longitude
     * @param lat2 - second point latitude
     * @param lng2 - second point longitude
     */
    private static Double distanceInSettingsUnit(Double lat1, Double lng1, Double lat2, Double lng2) {
        // A point at exactly 0,0 counts as no location, and null is returned. The arguments must
        // not be null.
        if (!((lng1.doubleValue() == 0.0 && lat1.doubleValue() == 0.0) || (lng2.doubleValue() == 0.0 && lat2.doubleValue() == 0.0))) {
            double distanceInKM = DistanceUtils.calcDistance(lat1, lng1, lat2, lng2);
            // Only the exact setting "Kilometers" selects kilometres; any other value gives miles.
            if ("Kilometers".equals(GlobalApplication.getInstance().getDistanceUnits())) {
                return distanceInKM;
            }

            return DistanceUtils.km2mi(distanceInKM);
        }
        return null;
    }

    /**
     * Calculate distance between two points
     *
     * @param latitude1
     * @param longitude1
     * @param latitude2
     * @param longitude2
     */
    public static Double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        return distanceInSettingsUnit(latitude1, longitude1, latitude2, longitude2);
    }

    /**
     * Calculate distance between two points
     *
     * @param lat1 must be in degrees, (-)xx.xxxxxxx format
     * @param lng1 must be in degrees, (-)xx.xxxxxxx format
     * @param lat2 must be in degrees, (-)xx.xxxxxxx format
     * @param lng2 must be in degrees, (-)xx.xxxxxxx format
     */
    public static Double getDistance(String lat1, String lng1, String lat2, String lng2) {
        try {
            // A null or unparsable coordinate makes stringToDecimal return null. The resulting
            // NullPointerException is caught, and null is returned.
            return distanceInSettingsUnit(stringToDecimal(lat1).doubleValue(), stringToDecimal(lng1).doubleValue(),
                    stringToDecimal(lat2).doubleValue(), stringToDecimal(lng2).doubleValue());
        } catch (Exception e) {
            return null;
        }
    }

    public static Double getDistance(String point1, String point2) {
        point1 = trimString(point1);
        point2 = trimString(point2);
        String[] locations1 = point1.split(",");
        String[] locations2 = point2.split(",");
        BigDecimal lat1 = stringToDecimal(locations1[0]);
        BigDecimal lng1 = stringToDecimal(locations1[1]);
        BigDecimal lat2 = stringToDecimal(locations2[0]);
        BigDecimal lng2 = stringToDecimal(locations2[1]);
        // Each point is "lat,lng", optionally quoted. Unlike the four-string overload, a point
        // without a comma or with an unparsable part throws instead of returning null.
        return getDistance(lat1.doubleValue(), lng1.doubleValue(), lat2.doubleValue(), lng2.doubleValue());
    }


    /**
     * Control value to formula string
     *
     * @param value - control value
     * @return String with value, built according to the control's data type
     */
    public static String valueToString(Control field, SValue value) {
        // Controls other than these four are treated as TEXT.
        DataType type = DataType.TEXT;
        if (field instanceof TextInput) {
            type = ((TextInput) field).getDataType();
        } else if (field instanceof RadioGroup) {
            type = ((RadioGroup) field).getDataType();
        } else if (field instanceof CalculatedField) {
            type = ((CalculatedField) field).getFieldType();
        } else if (field instanceof DatetimeInput) {
            type = ((DatetimeInput) field).getFormat();
        }
        return valueToString(type, value);
    }

    public static String valueToString(DataType type, DsValue value) {
        String stringFormat = getStringFormatForType(type);
        String resultValue = DsValueMapper.toString(value);
        if (resultValue == null) {
            resultValue = "";
        }
        return String.format(stringFormat, "\"" + escapeString(resultValue) + "\"");
    }

    public static String valueToString(DsValue value) {
        return valueToString(value, true);
    }

    public static String valueToString(DsValue value, boolean supportLocal) {
        String resultValue = DsValueMapper.toString(value);
        if (resultValue == null) {
            resultValue = "";
        }
        resultValue = escapeString(resultValue);
        if (supportLocal) {
            // Unlike the other overloads, no quotes are added, so 5 of a numeric type becomes
            // NUMBER{5}. With supportLocal false, the bare escaped text is returned.
            resultValue = String.format(getStringFormatForType(value.getType()), resultValue);
        }
        return resultValue;
    }

    public static String valueToString(DataType type, SValue value) {

        String stringFormat = getStringFormatForType(type);

        String resultValue = "";
        if (!value.isEmpty()) {
            if (value instanceof SCalendarValue) {
                SCalendarValue valueItem = (SCalendarValue) value;
                if (valueItem.getCalendar() != null) {
                    resultValue = DateTimeUtils.formatLocalDateTimeToUTC(type, valueItem.getCalendar().getTime());
                }
            } else if (value instanceof SNumericValue) {
                resultValue = NumericValueMapper.toString((SNumericValue) value);
            } else if (value instanceof SCodeValue) {
                resultValue = ((SCodeValue) value).getTextValue();
            } else if (value instanceof STextValue) {
                resultValue = ((STextValue) value).getTextValue();
            } else if (value instanceof SListValue) {
                resultValue = ListValueMapper.toString((SListValue) value);
            } else if (value instanceof SCalculatedValue) {
                SCalculatedValue calculatedValue = (SCalculatedValue) value;
                // A calculated value is formatted with its own field type, not the type passed in.
                return valueToString(calculatedValue.getFieldType(), calculatedValue.getCalculatedValue());
            } else {
                resultValue = value.toString();
            }
        }

        resultValue = escapeString(resultValue);

        // The text is quoted and wrapped, so 12 under NUMBER becomes NUMBER{"12"}. An empty value
        // keeps the wrapper with "" inside.
        return String.format(stringFormat, "\"" + resultValue + "\"");
    }

    public static String escapeString(String val) {
        // Backslashes are escaped first, then double quotes.
        val = val.replace("\\", "\\\\");
        val = val.replace("\"", "\\\"");
        return val;
    }

    /**
     * Joins the values into one text expression; returns an empty string
     * when the values don't fit the requested return type
     */
    public static String valuesArrayToString(final DataField field, Iterable<DsValue> values, DataType returnType) {
        DataType resultFieldType = getDataTypeFromField(field);
        FluentIterable<String> valueStrings = FluentIterable.from(values).transform(new Function<DsValue, String>() {
            @Override
            public String apply(DsValue requestData) {
                return "IN_TEXT(" + valueToString(requestData, true) + ")";
            }
        });

        // Several values are only joined for a TEXT result; a single value must match the field's
        // type unless TEXT is requested.
        if (valueStrings.size() > 1 && returnType != DataType.TEXT) {
            return "";
        } else if (returnType == resultFieldType || returnType == DataType.TEXT) {
            // Values are joined as formula concatenation, e.g. IN_TEXT(a)+ ", " + IN_TEXT(b). No
            // values give "".
            return StringUtils.join(valueStrings, "+ \", \" + ");
        } else {
            return "";
        }
    }

    // Executes the expression yielding the result with expected datatype

    public static String executeExpression(String expression, DataType type) {
        String result = null;
        try {
            // Tags are replaced before wrapping and before the cache key is built, so the key
            // holds the substituted values rather than the raw tags.
            expression = UserLoginInfoUtils.replaceUserTags(expression, GlobalApplication.getInstance().getUserInfo(), true);
            expression = Utils.replaceDeviceTags(expression, true);
            expression = Utils.replaceSubscriptionTags(expression, true);
            expression = Utils.replaceUnfinishedSubmissions(expression, true);

            // wrap the expression into the function for the expected type
            switch (type) {
                // Types not listed, such as TEXT, are evaluated unwrapped.
                case NUMBER:
                case CURRENCY:
                    expression = "IN_TEXT(" + expression + ")";
                    break;
                case DATE:
                    expression = "GET_DATE(" + expression + ")";
                    break;
                case TIME:
                    expression = "GET_TIME(" + expression + ")";
                    break;
                case DATETIME:
                    expression = "DATE_OPERATION(" + expression + ")";
                    break;
                case FULL_TIME:
                    expression = "FULL_TIME_OPERATION(" + expression + ")";
                    break;
                case BOOLEAN:
                    expression = "BOOLEAN_OPERATION(" + expression + ")";
                    break;
                default:
                    break;
            }
            // The type name is part of the key because TEXT and other unwrapped types would
            // otherwise share one entry for the same text.
            final String expressionKey = expression + type.name();
            boolean isCacheAllowed = isCacheAllowed(expressionKey);
            if (isCacheAllowed && cache.containsKey(expressionKey)) {
                result = cache.get(expressionKey);
            }
            if (result == null) {
                result = FormulasEngine.getExpressionResultString(expression);
                // Only freshly parsed results are unescaped; cache entries are stored already
                // unescaped, so a cache hit must not be unescaped again.
                result = StringEscapeUtils.unescapeEcmaScript(result);
            } else {
                Timber.v("From cache: " + expression + " = " + result);
            }
            if (isCacheAllowed) {
                // Entries stay until clearCache. A null result is stored too, but a lookup that
                // yields null is recomputed.
                cache.put(expressionKey, result);
            }
        } catch (Exception e) {
            // Any failure in tag replacement or parsing returns null to the caller, and nothing is
            // cached.
            Timber.e(" on executeExpression: " + expression + "   " + e.getClass().getSimpleName());
        }
        return result;
    }

    private static boolean isCacheAllowed(String expressionKey) {
        return cache != null && !hasNotCachedFunctions(expressionKey);
    }

    private static boolean hasNotCachedFunctions(String expressionKey) {
        for (String function : NOT_CACHED_FUNCTIONS) {
            // This is a plain case-sensitive substring match over the whole key, so RAND inside
            // RANDOM, a variable name or a string literal also turns caching off.
            if (expressionKey.contains(function)) {
                return true;
            }
        }
        return false;
    }

    private static DataType getDataTypeFromField(DataField field) {
        return getDataTypeFromField(field.getFieldType());
    }

    private static DataType getDataTypeFromField(String fieldType) {
        DataType type;
        // Anything neither numeric nor a date field, including location and unknown types, maps to
        // TEXT.
        if ("numeric".equals(fieldType)) {
            type = DataType.NUMBER;
        } else if (DateTimeUtils.isDateDataField(fieldType)) {
            type = DataType.DATE;
        } else if ("location".equals(fieldType) || isStringField(fieldType)) {
            type = DataType.TEXT;
        } else {
            type = DataType.TEXT;
        }
        return type;
    }

    public static String getStringFormatForType(String type) {
        return getStringFormatForType(getDataTypeFromField(type));
    }

    private static String getStringFormatForType(DataType type) {
        // CURRENCY shares the number wrapper, and all date and time kinds share DATE. BOOLEAN and
        // everything else fall to STRING.
        switch (type) {
            case NUMBER:
            case CURRENCY:
                return "NUMBER{%s}";
            case DATE:
            case TIME:
            case DATETIME:
            case FULL_TIME:
                return "DATE{%s}";
            default:
                return "STRING{%s}";
        }
    }

    private static boolean isStringField(String fieldType) {
        return "image".equals(fieldType)
                || "boolean".equals(fieldType)
                || "text".equals(fieldType)
                || "address".equals(fieldType)
                || "audio".equals(fieldType)
                || "video".equals(fieldType);
    }

    /**
     * Compares two strings ignoring case
     *
     * @param str    - string to compare
     * @param prefix - string to compare with
     * @return true if both strings are equal ignoring case, otherwise false
     */
    public static boolean stringEqualsIgnoreCase(String str, String prefix) {
        // Two nulls compare equal; null against a non-null string is false.
        return StringUtils.equalsIgnoreCase(str, prefix);
    }

    /**
     * Extract a substring from the string starting at the specified position up to end of string
     *
     * @param input      - input string
     * @param beginIndex - the position to start a substring
     * @return String begins with the character at beginIndex and extends to the end of the str.
     * If beginIndex is greater than the length of str, the function returns an empty string.
     */
    public static String substring(String input, int beginIndex) {
        // A negative index still throws StringIndexOutOfBoundsException.
        if (beginIndex >= input.length()) {
            return "";
        } else {
            return input.substring(beginIndex);
        }
    }

    /**
     * Extract a substring from the string between the specified positions
     *
     * @param input      - input string
     * @param beginIndex - the position to start a substring
     * @param endIndex   - the position to end a substring (exclusive)
     * @return String begins with the character at beginIndex and ends before endIndex. If
     * beginIndex is greater than the length of str, the function returns the empty string.
     * If endIndex is greater than the length of str, the function returns
     * the substring starting from beginIndex up to the end of str.
     */
    public static String substring(String input, int beginIndex, int endIndex) {
        int inputLength = input.length();
        if (beginIndex >= inputLength) {
            return "";
        }

        // An endIndex below beginIndex still throws StringIndexOutOfBoundsException.
        if (endIndex > inputLength) {
            return input.substring(beginIndex, inputLength);
        }

        return input.substring(beginIndex, endIndex);
    }

    /**
     * Parses and evaluates source in one pass; IOException comes from reading the reader.
     */
    public static String getExpressionResultString(String source) throws IOException {

        StringReader reader = new StringReader(source);

        ANTLRInputStream antlrInputStream = new ANTLRInputStream(reader);
        FormulaLexer lexer = new FormulaLexer(antlrInputStream);
        BufferedTokenStream tokens = new CommonTokenStream(lexer);

        FormulaParser parser = new FormulaParser(tokens);
        // The value is read from formula.result, which is filled while parsing, so no parse tree
        // is kept.
        parser.setBuildParseTree(false);

        FormulaParser.FormulaContext formula;
        // try the faster SLL mode first, fall back to full LL on failure
        parser.getInterpreter().setPredictionMode(PredictionMode.SLL);
        try {
            formula = parser.formula();
        } catch (RecognitionException e) {
            // Both the token stream and the parser must be rewound, or the LL pass would continue
            // from where SLL gave up. A failure in the LL pass propagates to the caller.
            tokens.reset();
            parser.reset();
            parser.getInterpreter().setPredictionMode(PredictionMode.LL);
            formula = parser.formula();
        }
        return formula.result;
    }

    public static boolean isOnline() {
        return Utils.isConnected();
    }

    public static double rand(double val) {
        // Uniform in [0, val). The shared generator is seeded once from the clock.
        return randomGenerator.nextDouble() * val;
    }

    public static String guid() {
        return UUID.randomUUID().toString();
    }
}
