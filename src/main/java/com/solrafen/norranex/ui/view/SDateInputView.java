/*
 * Shows a calendar value as text and edits it through picker dialogs that open on each tap.
 * onClick starts from the stored value's calendar, or from the current moment when there is none,
 * and picks a path by format. TIME goes straight to the time dialog driven by TimeSetListener.
 * DATE, DATETIME and FULL_TIME go to the date dialog, and the two date-and-time formats then chain
 * on to the time dialog, which fills the same new value. Every stored pick, and clear, goes
 * through changeValue, which redraws the text through setValue and then notifies the
 * SViewListener.
 */
package com.solrafen.norranex.ui.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.controls.DatetimeInput;
import com.solrafen.norranex.config.values.SCalendarValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.utils.DateTimeUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.Calendar;

/**
 * Date, time or date-and-time input. A tap opens the picker dialogs for the control's format; DATE
 * picks a date, TIME a time, DATETIME and FULL_TIME a date and then a time. The chosen value is
 * shown in the local format of that data type.
 */
public class SDateInputView extends TextView implements SView, SCanBeCleared, View.OnClickListener {

    /**
     * Null until the first tap or setValue; onClick creates one for this control, so the dialogs
     * always have a value to clone.
     */
    private SCalendarValue value;
    /**
     * Chooses the dialogs in onClick and the text format in setValue; createView replaces this
     * default with the control's format. A format other than DATE, TIME, DATETIME or FULL_TIME
     * opens no dialog.
     */
    private DataType format = DataType.DATE;
    private String controlId;
    /**
     * Starts as DUMMY, so changeValue can call it before any listener has been set.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;

    public SDateInputView(Context context) {
        super(context);
        // The view is its own click handler, so every tap reaches onClick.
        setOnClickListener(this);
    }

    /**
     * Builds the view for a DatetimeInput, taking its id, its format and its placeholder, which
     * shows as the hint while the text is empty.
     */
    public static SView createView(Context context, DatetimeInput control) {
        SDateInputView view = new SDateInputView(context);
        view.setControlId(control.getControlId());
        view.format = control.getFormat();
        view.setHint(control.getPlaceHolder());
        return view;
    }

    @Override
    public void onClick(View v) {
        if (value == null) {
            value = new SCalendarValue(controlId);
        }
        // The dialogs open on the stored date and time, or on the current moment when the value
        // has no calendar.
        Calendar cal = value.getCalendar() != null ? value.getCalendar() : Calendar.getInstance();
        if (format == DataType.TIME) {
            showTimeDialog(cal, new TimeSetListener(format));
        } else if (format == DataType.DATE || format == DataType.DATETIME || format == DataType.FULL_TIME) {
            showDateDialog(cal);
        }
    }

    private void showDateDialog(final Calendar cal) {
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                // The picked date goes into a clone made for this control. In DATE mode it is
                // stored at once; the other formats still need a time before anything is stored.
                SCalendarValue newValue = value.clone(controlId);
                if (format == DataType.DATE) {
                    new DateSetListener().onDateSet(newValue, picker, year, month, dayOfMonth);
                    changeValue(newValue);
                } else {
                    // Date and time: the date goes into the value first, the time dialog then
                    // sets the whole value from the picked date and time.
                    new DateTimeSetListener().onDateSet(newValue, year, month, dayOfMonth);
                    showTimeDialog(newValue.getCalendar(), newValue);
                }
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Second step of DATETIME and FULL_TIME. The picked time is written into the calendar of
     * dateValue, which the date step has already filled, so dateValue must hold a calendar when
     * Done is pressed.
     */
    private void showTimeDialog(final Calendar cal, final SCalendarValue dateValue) {
        final TimePickerDialogNorranex dialog = new TimePickerDialogNorranex(getContext(),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);
        dialog.setButton(TimePickerDialogNorranex.BUTTON_POSITIVE, Utils.getLocalString("doneButton", "Done"),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface di, int which) {
                        TimePicker picker = dialog.getTimePicker();
                        Calendar date = dateValue.getCalendar();
                        date.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
                        date.set(Calendar.MINUTE, picker.getCurrentMinute());
                        // Seconds are zeroed, so the hour and minute come only from the pick; for
                        // example, a picked date of 5 March with 14:07 becomes 5 March 14:07:00,
                        // whatever seconds the calendar held before.
                        date.set(Calendar.SECOND, 0);
                        // Marks the value as set and gives it this view's format before it is
                        // stored.
                        dateValue.setEmpty(false);
                        dateValue.setFormat(format);
                        changeValue(dateValue);
                    }
                });
        // Cancel has no listener, so this dialog stores no value through it.
        dialog.setButton(TimePickerDialogNorranex.BUTTON_NEGATIVE, Utils.getLocalString("cancelButton", "Cancel"),
                (android.content.DialogInterface.OnClickListener) null);
        dialog.show();
    }

    /**
     * Time-only path: TimeSetListener puts the picked hour and minute into a clone of the stored
     * value, and that clone is then stored.
     */
    private void showTimeDialog(Calendar cal, final TimeSetListener listener) {
        final TimePickerDialogNorranex dialog = new TimePickerDialogNorranex(getContext(),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);
        dialog.setButton(TimePickerDialogNorranex.BUTTON_POSITIVE, Utils.getLocalString("doneButton", "Done"),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface di, int which) {
                        TimePicker picker = dialog.getTimePicker();
                        SCalendarValue newValue = value.clone(controlId);
                        listener.onTimeSet(newValue, picker.getCurrentHour(), picker.getCurrentMinute());
                        changeValue(newValue);
                    }
                });
        dialog.setButton(TimePickerDialogNorranex.BUTTON_NEGATIVE, Utils.getLocalString("cancelButton", "Cancel"),
                (android.content.DialogInterface.OnClickListener) null);
        dialog.show();
    }

    /**
     * Each pick and each clear is committed here: the text is redrawn first, and the listener is
     * told only when it wants updates.
     */
    private void changeValue(SCalendarValue newValue) {
        setValue(newValue);
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(newValue);
        }
    }

    @Override
    public void clear() {
        // Stores a fresh value for this control through changeValue, so the listener hears of the
        // clearing as of any other change.
        changeValue(new SCalendarValue(controlId));
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
        this.sViewListener = viewListener;
    }

    @Override
    public SCalendarValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        // Expects a non-null SCalendarValue. The text uses this view's format, not the value's. A
        // value that is empty or has no calendar shows as empty text, so the hint appears instead.
        this.value = (SCalendarValue) value;
        if (this.value.isEmpty() || this.value.getCalendar() == null) {
            setText("");
        } else {
            setText(DateTimeUtils.convertDateToLocalString(this.value.getCalendar().getTime(), format));
        }
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }
}
