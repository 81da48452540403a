package com.solrafen.norranex.config.values;

import com.solrafen.norranex.config.controls.DataType;

import java.util.Calendar;

/**
 * A date, time or both. The format names which parts count (DATE, TIME, DATETIME, FULL_TIME);
 * the value is empty while no calendar is set.
 */
public class SCalendarValue extends SValue {

    private static final long serialVersionUID = 1L;

    private Calendar calendar;
    private DataType format;

    public SCalendarValue() {
    }

    public SCalendarValue(String controlId) {
        super(controlId);
    }

    public static SCalendarValue createEmpty() {
        SCalendarValue value = new SCalendarValue();
        value.setEmpty(true);
        return value;
    }

    /**
     * Drops the calendar; the format belongs to the control and stays.
     */
    @Override
    public void clear() {
        calendar = null;
    }

    @Override
    public SCalendarValue clone(String controlId) {
        SCalendarValue value = new SCalendarValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    /**
     * The copy gets its own Calendar, so setting a field on one does not move the other.
     */
    protected void copyTo(SCalendarValue value) {
        super.copyTo(value);
        value.calendar = calendar == null ? null : (Calendar) calendar.clone();
        value.format = format;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public DataType getFormat() {
        return format;
    }

    @Override
    public boolean isEmpty() {
        return calendar == null;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setFormat(DataType format) {
        this.format = format;
    }
}
