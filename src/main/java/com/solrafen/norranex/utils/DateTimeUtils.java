/*
 * Converts between Date or Calendar values and the strings used for form fields, keyed by a field
 * type of "date", "datetime", "time" or "fulltime". Local, user-facing strings go through
 * per-thread SimpleDateFormat instances that DateFormatHolder builds from device settings.
 * Server-facing strings use fixed ISO-like patterns, where the literal date 0001-01-01 marks a
 * time-only value. That placeholder is written on output and replaced by today's date on input, so
 * parsing yields a real instant. Most failures are logged and become null or an empty string; the
 * parseUTCStringDate methods throw ParseException instead.
 */
package com.solrafen.norranex.utils;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.DataType;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

import timber.log.Timber;

public abstract class DateTimeUtils {

    /**
     * Short weekday names for the default locale at class load, Sunday first: list index i holds
     * the name for Calendar day constant i+1, because getShortWeekdays is indexed from
     * Calendar.SUNDAY (1).
     */
    public static final List dayShortNames;

    static {
        // index 0 of the short weekdays array is unused
        String[] shortWeekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        dayShortNames = Arrays.asList(ArrayUtils.subarray(shortWeekdays, 1, shortWeekdays.length));
    }

    /**
     * Copy date from one calendar instance to another without affecting others.
     *
     * @param source source date
     * @param destination destination date
     */
    public static void copyCalendar(Calendar source, Calendar destination) {
        // Only the instant is copied; the destination keeps its own time zone and other settings.
        long time = source.getTimeInMillis();
        destination.setTimeInMillis(time);
    }

    /**
     * A new calendar at the first second (00:00:00.000) of the first day of month's month.
     */
    public static Calendar getFirstSecondOfMonth(Calendar month) {
        // Cloned so the caller's calendar is left untouched.
        Calendar result = (Calendar) month.clone();
        result.set(Calendar.DAY_OF_MONTH, 1);
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    /**
     * A new calendar at the last second (23:59:59.999) of the last day of month's month.
     */
    public static Calendar getLastSecondOfMonth(Calendar month) {
        Calendar result = getFirstSecondOfMonth(month);
        // From the month's first instant, one month forward then one millisecond back lands on the
        // last day, e.g. day 1 00:00:00.000 of a 30-day month becomes day 30 23:59:59.999.
        result.add(Calendar.MONTH, 1);
        result.add(Calendar.MILLISECOND, -1);
        return result;
    }

    public static boolean isDateDataField(final String dataFieldType) {
        // Null or any other string returns false.
        return "date".equals(dataFieldType) || "datetime".equals(dataFieldType)
                || "time".equals(dataFieldType) || "fulltime".equals(dataFieldType);
    }

    public static String convertDateToLocalString(final Date date, final String dataFieldType) {
        // Formats with the locale-dependent per-thread formatter for the field type; unknown types
        // get the time format.
        return DateFormatHolder.formatFor(dataFieldType).format(date);
    }

    public static String convertDateToLocalString(final Date date, final DataType dataType) {
        return convertDateToLocalString(date, convertDateTypeToDataFieldType(dataType));
    }

    public static String convertDateTypeToDataFieldType(DataType dataType) {
        // Every DataType other than DATE, TIME and FULL_TIME maps to "datetime".
        String type = "datetime";

        switch (dataType) {
            case DATE:
                type = "date";
                break;
            case TIME:
                type = "time";
                break;
            case FULL_TIME:
                type = "fulltime";
                break;
        }

        return type;
    }

    public static Date convertStringToDate(final String value, final String dataFieldType)
            throws ParseException {
        // Throws ParseException when the text does not match the device's local format for that
        // field type.
        return DateFormatHolder.formatFor(dataFieldType).parse(value);
    }


    public static Calendar parseUTCDateTime(String dataFieldType, String dateTimeUTCString) {
        return parseDateTime(dateTimeUTCString);
    }

    public static Calendar parseLocalDateTime(String dataFieldType, String localDate) {
        return parseDateTime(localDate);
    }

    /**
     * Logs and returns null when ISO8601Utils.parse throws ParseException, so callers of both
     * public parse methods must handle null.
     */
    private static Calendar parseDateTime(String date) {
        try {
            return ISO8601Utils.parse(date);
        } catch (ParseException e) {
            Timber.e(e, "Failed datetime parsing: " + date);
            return null;
        }
    }

    public static String formatLocalDateTimeToUTC(String dataFieldType, String localDateTimeString) {
        // Blank or unparseable input gives null here, which becomes an empty result string.
        Date d = localStringToDate(localDateTimeString, dataFieldType);
        if (d != null) {
            return formatLocalDateTimeToUTC(dataFieldType, d);
        }

        return "";
    }

    public static String formatLocalDateTimeToUTC(DataType dataType, Date date) {
        return formatLocalDateTimeToUTC(convertDateTypeToDataFieldType(dataType), date);
    }

    public static String formatLocalDateTimeToUTC(String dataFieldType, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        SimpleDateFormat isoFormatUTC =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.0000000Z");

        if ("time".equals(dataFieldType)) {
            // Moves the value onto today's date so the offset written by Z is the one in effect
            // today, while this pattern prints the literal 0001-01-01 as the date part.
            Calendar c = Calendar.getInstance();

            cal.set(Calendar.YEAR, c.get(Calendar.YEAR));
            cal.set(Calendar.MONTH, c.get(Calendar.MONTH));
            cal.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));

            isoFormatUTC =
                    new SimpleDateFormat("0001-01-01'T'HH:mm:ss.0000000Z");
        } else if("date".equals(dataFieldType)) {
            // Clears the time fields and switches the calendar and the formatter to a zone with
            // zero raw offset: getAvailableIDs(int) takes a raw offset, TimeZone.SHORT is 0, and
            // the first matching ID is used.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.setTimeZone(TimeZone.getTimeZone(TimeZone.getAvailableIDs(TimeZone.SHORT)[0]));
            isoFormatUTC.setTimeZone(TimeZone.getTimeZone(TimeZone.getAvailableIDs(TimeZone.SHORT)[0]));
        }

        return isoFormatUTC.format(cal.getTime());
    }

    public static Date parseUTCStringDate(String dateUTCStr, String dataFieldType) throws ParseException {
        SimpleDateFormat dateTemplate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date resultDate;
        // Date values are read as plain yyyy-MM-dd in the default zone, with no time or offset
        // part.
        if ("date".equals(dataFieldType)) {
            resultDate = dateTemplate.parse(dateUTCStr);
        } else {
            SimpleDateFormat isoDefaultFormatter =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.0000000Z", Locale.US);
            isoDefaultFormatter.setTimeZone(TimeZone.getTimeZone(TimeZone.getAvailableIDs(TimeZone.SHORT)[0]));

            Calendar cal = Calendar.getInstance();
            String utcCurrentDate = dateTemplate.format(cal.getTime());
            // A time-only value carries the 0001-01-01 placeholder; swapping in today's date gives
            // an instant on the current day.
            String dateStr = dateUTCStr.replace("0001-01-01", utcCurrentDate);
            try {
                // This pattern needs the literal .0000000 fraction and an RFC 822 offset; other
                // text falls through to the millisecond pattern, read in the same zero-offset
                // zone.
                resultDate = isoDefaultFormatter.parse(dateStr);
            } catch (ParseException e1) {
                isoDefaultFormatter.applyPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
                try {
                    resultDate = isoDefaultFormatter.parse(dateStr);
                } catch (ParseException e2) {
                    Timber.e(e2.getMessage());
                    // The rethrown exception carries the original string as its message and error
                    // offset 0, not the position of the inner failure.
                    throw new ParseException(dateUTCStr, 0);
                }
            }
        }

        return resultDate;
    }

    public static Date localStringToDateWithFormat(String date, String format, String dataFieldType) {
        // Whitespace is trimmed before the empty check, so a string of spaces returns null.
        date = date.trim();
        if (org.apache.commons.lang3.StringUtils.isEmpty(date)) {
            return null;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            return sdf.parse(date);
        } catch (ParseException e) {
            Timber.e(e);
            // When the explicit format does not match, the device's local format for the field
            // type is tried instead.
            return localStringToDate(date, dataFieldType);
        }
    }

    public static Date localStringToDate(String date, String dataFieldType) {
        Date localDate = null;
        // Blank input is logged as a warning and returns null without parsing; parse errors also
        // end in null.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(date)) {
            try {
                localDate = convertStringToDate(date, dataFieldType);
            } catch (ParseException e) {
                Timber.e(e.getMessage());
            }
        } else {
            Timber.w("Empty string date to parsing");
        }

        return localDate;
    }

    public static Date parseUTCStringDateForFormulas(String dateUTCStr) throws ParseException {
        // Both branches read the text in the default zone with a millisecond pattern and no
        // offset.
        SimpleDateFormat isoFormatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        isoFormatUTC.setTimeZone(TimeZone.getDefault());
        Date resultDate;
        // For a time-only value the placeholder is replaced by today's date for parsing, then the
        // result is moved to 1970-01-01, keeping hour, minute, second and millisecond, so
        // time-only values compare by time of day alone.
        if(dateUTCStr.contains("0001-01-01")) {
            SimpleDateFormat dateTemplate = new SimpleDateFormat("yyyy-MM-dd");

            Calendar cal = Calendar.getInstance();
            String utcCurrentDate = dateTemplate.format(cal.getTime());
            resultDate = isoFormatUTC.parse(dateUTCStr.replace("0001-01-01", utcCurrentDate));

            Calendar c = Calendar.getInstance();
            c.setTime(resultDate);
            c.set(Calendar.YEAR, 1970);
            c.set(Calendar.MONTH, Calendar.JANUARY);
            c.set(Calendar.DAY_OF_MONTH, 1);
            resultDate = c.getTime();

        } else {
            resultDate = isoFormatUTC.parse(dateUTCStr);
        }

        return resultDate;
    }

    abstract static class DateFormatHolder {

        /**
         * One FormatCache per thread, because SimpleDateFormat keeps mutable state while
         * formatting and parsing; the SoftReference lets the garbage collector drop the cache
         * under memory pressure.
         */
        private static final ThreadLocal THREADLOCAL_FORMATS = new ThreadLocal() {

            @Override
            protected SoftReference initialValue() {
                return new SoftReference(new FormatCache());
            }
        };

        static SimpleDateFormat formatFor(String dataFieldType) {
            SoftReference ref = (SoftReference) THREADLOCAL_FORMATS.get();
            FormatCache cache = (FormatCache) ref.get();

            // The soft reference was cleared, so a fresh cache is built and stored for this
            // thread.
            if (cache == null) {
                cache = new FormatCache();
                THREADLOCAL_FORMATS.set(new SoftReference(cache));
            }

            return cache.getInstance(dataFieldType);
        }

        private static class FormatCache {

            static SimpleDateFormat getDateFormat() {
                SimpleDateFormat df;
                try {
                    // Follows the device's date-format setting; any failure, such as a missing app
                    // context or a result that is not a SimpleDateFormat, falls back to US
                    // month/day/year.
                    df = (SimpleDateFormat) android.text.format.DateFormat.getDateFormat(GlobalApplication.getInstance().getAppContext());
                } catch (Exception e) {
                    Timber.e(e);
                    df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                }
                return df;
            }

            static SimpleDateFormat getDateTimeFormat() {
                SimpleDateFormat df;
                try {
                    // Uses the JVM default locale, not the device's 12/24-hour setting; any
                    // exception falls back to a US pattern.
                    df = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                } catch (Exception e) {
                    Timber.e(e);
                    df = new SimpleDateFormat("MM/dd/yyyy, hh:mm a", Locale.US);
                }
                return df;
            }

            static SimpleDateFormat getFullDateTimeFormat() {
                SimpleDateFormat df;
                try {
                    // Like the datetime format but with the medium time style, which includes
                    // seconds.
                    df = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
                } catch (Exception e) {
                    Timber.e(e);
                    df = new SimpleDateFormat("MM/dd/yyyy, hh:mm:ss a", Locale.US);
                }

                return df;
            }

            static SimpleDateFormat getTimeFormat() {
                SimpleDateFormat df;
                try {
                    df = (SimpleDateFormat) android.text.format.DateFormat.getTimeFormat(GlobalApplication.getInstance().getAppContext());
                } catch (Exception ex) {
                    Timber.e(ex);
                    df = new SimpleDateFormat("hh:mm a", Locale.US);
                }
                return df;
            }

            /**
             * Maps field type to formatter; entries are made lazily on first request and kept
             * while the cache lives.
             */
            private final Map instanceCache = new HashMap(7);

            SimpleDateFormat createInstance(String dataFieldType) {
                SimpleDateFormat simpleDateFormat;
                switch (dataFieldType) {
                    case "date":
                        simpleDateFormat = getDateFormat();
                        break;
                    case "datetime":
                        simpleDateFormat = getDateTimeFormat();
                        break;
                    case "fulltime":
                        simpleDateFormat = getFullDateTimeFormat();
                        break;
                    // Any unrecognized type also gets the time format.
                    case "time": //fall through
                    default:
                        simpleDateFormat = getTimeFormat();
                        break;
                }
                return simpleDateFormat;
            }

            public SimpleDateFormat getInstance(String dataFieldType) {
                // A null type fails here with a named NullPointerException before reaching the
                // string switch in createInstance.
                Validate.notNull(dataFieldType, "dataFieldType must not be null");

                SimpleDateFormat simpleDateFormat = (SimpleDateFormat) instanceCache.get(dataFieldType);

                if (simpleDateFormat == null) {
                    simpleDateFormat = createInstance(dataFieldType);
                    // Stored per type, so later calls on this thread reuse the same instance.
                    instanceCache.put(dataFieldType, simpleDateFormat);
                }

                return simpleDateFormat;
            }
        }
    }
}
