/*
 * A centered, single-line, disabled TextView for a weekday name; setDayName only sets its text.
 */
package com.solrafen.norranex.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A weekday name in the header row of the month grid.
 */
@SuppressLint("AppCompatCustomView")
public class DayNameViewImpl extends TextView {

    public DayNameViewImpl(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        setSingleLine(true);
        setEnabled(false);
    }

    public void setDayName(String dayName) {
        setText(dayName);
    }
}
