/*
 * Alert dialog that holds a TimePicker inflated from a layout and set to the given hour, minute
 * and 12- or 24-hour mode. Only the positive button's listener is wrapped so that it first clears
 * the picker's focus, which ends any edit in progress before the caller's listener reads the
 * picker.
 */
package com.solrafen.norranex.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.norranex.forms.R;

public class TimePickerDialogNorranex extends AlertDialog implements
        TimePicker.OnTimeChangedListener {

    private Context mContext;

    private TimePicker mTimePicker;

    private int mInitialHourOfDay;

    private int mInitialMinute;

    private boolean mIs24HourView;

    public TimePickerDialogNorranex(Context context, int hourOfDay, int minute,
                                   boolean is24HourView) {
        super(context);
        mContext = context;
        mInitialHourOfDay = hourOfDay;
        mInitialMinute = minute;
        mIs24HourView = is24HourView;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then set as the dialog's content view.
        View dialogView = inflater.inflate(R.layout.time_picker_dialog, null);
        mTimePicker = dialogView.findViewById(R.id.timePicker);

        mTimePicker.setIs24HourView(mIs24HourView);
        mTimePicker.setCurrentHour(mInitialHourOfDay);
        mTimePicker.setCurrentMinute(mInitialMinute);
        mTimePicker.setOnTimeChangedListener(this);

        setView(dialogView);
    }

    public TimePicker getTimePicker() {
        return mTimePicker;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        view.setCurrentHour(hourOfDay);
        view.setCurrentHour(hourOfDay);
    }

    @Override
    public void setButton(int whichButton, CharSequence text,
                          final OnClickListener listener) {
        // Buttons other than positive keep the caller's listener unchanged.
        OnClickListener proxyListener = listener;

        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            proxyListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mTimePicker.clearFocus();
                    // A null listener is allowed; focus is still cleared.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            };
        }

        super.setButton(whichButton, text, proxyListener);
    }
}
