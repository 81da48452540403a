/*
 * Builds an alert dialog by hand: two text fields and four buttons that open date and time pickers
 * for the start and end Calendars held as fields. Each picker writes straight into those shared
 * Calendars, then keepOrder adjusts the end and the showTimes runnable relabels all four buttons.
 * updateData should come before show; otherwise the title and description are empty and both times
 * are the moment of construction. Since the Calendars are fields, times picked before a cancel
 * stay and carry into the next show unless updateData resets them.
 */
package com.solrafen.norranex.calendar;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.solrafen.norranex.utils.Utils;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Edits an event: its title, description, start and end (each a date and a time picked apart).
 * Moving the start keeps the event's length; an end before the start is moved to the start. OK
 * hands the values to the edit listener's onSave, cancel to its onCancel.
 */
public class AddEventDialog {

    private final Context context;
    private final String okText;
    private final String cancelText;
    private CalendarListeners.OnEditEventListener onEditListener;
    private String title = "";
    private String description = "";
    /**
     * Changed in place by the pickers and keepOrder; the picker listeners hold these same objects,
     * so they are never replaced.
     */
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    /**
     * Read only while show builds its views, so a change affects the next show, not one already
     * open.
     */
    private boolean editable = true;

    private AddEventDialog(Builder builder) {
        this.context = builder.context;
        this.okText = builder.okText;
        this.cancelText = builder.cancelText;
    }

    public void setOnEditListener(CalendarListeners.OnEditEventListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    /**
     * The values the next show starts from.
     *
     * @param editable false shows them without letting them change
     */
    public void updateData(String title, String description, long start, long end, boolean editable) {
        // Nulls become empty strings so setText in show always gets text.
        this.title = title == null ? "" : title;
        this.description = description == null ? "" : description;
        this.start.setTimeInMillis(start);
        this.end.setTimeInMillis(end);
        this.editable = editable;
    }

    public void show() {
        // 16dp converted to pixels for the screen density, e.g. 32 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);

        final EditText titleView = new EditText(context);
        titleView.setHint(Utils.getLocalString("eventTitle", "Title"));
        titleView.setText(title);
        titleView.setEnabled(editable);
        layout.addView(titleView);

        final EditText descriptionView = new EditText(context);
        descriptionView.setHint(Utils.getLocalString("eventDescription", "Description"));
        descriptionView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        descriptionView.setText(description);
        descriptionView.setEnabled(editable);
        layout.addView(descriptionView);

        // The order of these calls fixes the layout: start date, start time, end date, end time.
        final Button startDate = addButton(layout);
        final Button startTime = addButton(layout);
        final Button endDate = addButton(layout);
        final Button endTime = addButton(layout);
        // Formats in the default locale, medium date and short time, and runs after every pick so
        // the labels follow the Calendars.
        final Runnable showTimes = new Runnable() {
            @Override
            public void run() {
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
                DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
                startDate.setText(dateFormat.format(start.getTime()));
                startTime.setText(timeFormat.format(start.getTime()));
                endDate.setText(dateFormat.format(end.getTime()));
                endTime.setText(timeFormat.format(end.getTime()));
            }
        };
        // Runs once before any pick so the buttons show the starting values.
        showTimes.run();
        startDate.setOnClickListener(pickDate(start, true, showTimes));
        startTime.setOnClickListener(pickTime(start, true, showTimes));
        endDate.setOnClickListener(pickDate(end, false, showTimes));
        endTime.setOnClickListener(pickTime(end, false, showTimes));

        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK copies the edited text back into the fields; cancel passes the
                        // text to onCancel but leaves the fields as they were.
                        title = titleView.getText().toString();
                        description = descriptionView.getText().toString();
                        if (onEditListener != null) {
                            onEditListener.onSave(title, description, start.getTimeInMillis(), end.getTimeInMillis());
                        }
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onEditListener != null) {
                            // Cancel still reports the current text and times, which the pickers
                            // may already have changed.
                            onEditListener.onCancel(titleView.getText().toString(), descriptionView.getText().toString(),
                                    start.getTimeInMillis(), end.getTimeInMillis());
                        }
                    }
                })
                .show();
    }

    private Button addButton(LinearLayout layout) {
        Button button = new Button(context);
        button.setEnabled(editable);
        layout.addView(button);
        return button;
    }

    /**
     * time is the start or end Calendar itself, and isStart tells keepOrder which one moved.
     */
    private View.OnClickListener pickDate(final Calendar time, final boolean isStart, final Runnable onPicked) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The length is measured before the change so that moving the start can
                        // carry the end along by the same span.
                        long length = end.getTimeInMillis() - start.getTimeInMillis();
                        // This three-field set keeps the hour and minute already in time; month is
                        // zero-based, as DatePicker gives it.
                        time.set(year, month, dayOfMonth);
                        keepOrder(isStart, length);
                        onPicked.run();
                    }
                }, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH)).show();
            }
        };
    }

    private View.OnClickListener pickTime(final Calendar time, final boolean isStart, final Runnable onPicked) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // As with dates, measure first, then change only the hour and minute,
                        // keeping the date and seconds.
                        long length = end.getTimeInMillis() - start.getTimeInMillis();
                        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        time.set(Calendar.MINUTE, minute);
                        keepOrder(isStart, length);
                        onPicked.run();
                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
                        android.text.format.DateFormat.is24HourFormat(context)).show();
            }
        };
    }

    /**
     * Example: start 10:00, end 11:00, length one hour; moving the start to 14:00 sets the end to
     * 15:00. A negative length, from an end already before the start, is clamped to zero, so the
     * end lands on the start. Moving the end to 09:00 while the start is 10:00 sets the end to
     * 10:00.
     */
    private void keepOrder(boolean startMoved, long length) {
        if (startMoved) {
            end.setTimeInMillis(start.getTimeInMillis() + Math.max(0, length));
        } else if (end.before(start)) {
            end.setTimeInMillis(start.getTimeInMillis());
        }
    }

    /**
     * Collects the context and the two button labels; a label that is never set stays null.
     */
    public static class Builder {
        private final Context context;
        private String okText;
        private String cancelText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOkText(String okText) {
            this.okText = okText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * Each create gives a new dialog object with its own Calendars and default values.
         */
        public AddEventDialog create() {
            return new AddEventDialog(this);
        }
    }
}
