/*
 * Writes a chosen hour and minute into a calendar value and marks it as a non-default, non-empty
 * entry in the format given at construction.
 */
package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.values.SCalendarValue;

import java.util.Calendar;

public class TimeSetListener {
	private DataType format;

	public TimeSetListener(DataType format) {
		this.format = format;
	}

	/**
	 * The calendar keeps today's date; only hour, minute and seconds are set.
	 */
	public static Calendar createTime(int hours, int minutes) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hours);
		calendar.set(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}

	public void onTimeSet(SCalendarValue value, int hours, int minutes) {
		value.setCalendar(createTime(hours, minutes));
		value.setEmpty(false);
		value.setDefault(Boolean.FALSE);
		value.setFormat(format);
	}
}
