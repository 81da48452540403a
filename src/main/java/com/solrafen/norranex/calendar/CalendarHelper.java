/*
 * Static helpers that build Calendar objects in the default time zone and locale, clamp them to
 * the start or end of a day, and test how instants and periods relate. The long-based overloads
 * wrap millisecond values in fresh calendars and delegate to the Calendar overloads. Several
 * predicates change the fields of the calendars passed to them, so callers that reuse those
 * objects see the adjusted times.
 */
package com.solrafen.norranex.calendar;

import java.util.Calendar;

public abstract class CalendarHelper {
	public static Calendar getCalendar() {
		return Calendar.getInstance();
	}

	/**
	 * @param month zero-based
	 */
	public static Calendar getCalendar(int year, int month, int day) {
		Calendar c = getCalendar();
		// This set call leaves MILLISECOND at the current instant's value, so it is zeroed
		// separately on the next line.
		c.set(year, month, day, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);

		return c;
	}
	
	public static Calendar getCalendar(long timeInMillis) {
		Calendar c = getCalendar();
		c.setTimeInMillis(timeInMillis);

		return c;
	}

	public static int getMonthLength(int year, int month) {
		// Day 1 is used so the day can never overflow the month; getActualMaximum then gives its
		// last day, e.g. 30 for month 3 (April).
		return getCalendar(year, month, 1).getActualMaximum(Calendar.DATE);
	}

	public static Calendar getTimeCalendar(int hours, int minutes) {
		return getTimeCalendar(hours, minutes, 0);
	}

	/**
	 * Keeps today's date from getCalendar and replaces only the time of day.
	 */
	public static Calendar getTimeCalendar(int hours, int minutes, int seconds) {
		Calendar c = getCalendar();
		
		c.set(Calendar.HOUR_OF_DAY, hours);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, seconds);
		c.set(Calendar.MILLISECOND, 0);

		return c;
	}

	public static boolean isAllDay(long startDate, long endDate) {
		return isAllDay(getCalendar(startDate), getCalendar(endDate));
	}

	/**
	 * Only hours and minutes are compared, so 00:00 to 23:59 at any seconds counts as all day,
	 * whatever the dates.
	 */
	public static boolean isAllDay(Calendar start, Calendar end) {
		int startHours = start.get(Calendar.HOUR_OF_DAY);
		int startMinutes = start.get(Calendar.MINUTE);
		int endHours = end.get(Calendar.HOUR_OF_DAY);
		int endMinutes = end.get(Calendar.MINUTE);
		
		return startHours == 0 && startMinutes == 0 && endHours == 23 && endMinutes == 59;
	}

	/**
	 * Both bounds are exclusive and dateFrom and dateTo are changed in place to 00:00:00.000 and
	 * 23:59:59.999, so a date at exactly midnight of dateFrom is not between.
	 */
	public static boolean isBetweenDates(Calendar date, Calendar dateFrom, Calendar dateTo) {
		long start = setStartOfDay(dateFrom).getTimeInMillis();
		long end = setEndOfDay(dateTo).getTimeInMillis();
		long time = date.getTimeInMillis();
		
		return start < time
				&& time < end;
	}

	/**
	 * If dates crossing period overlap then dates are crossed.
	 */
	public static boolean isCrossedPeriods(Calendar dateStart1, Calendar dateEnd1, Calendar dateStart2, Calendar dateEnd2) {
		long secondStart, secondEnd, firstStart, firstEnd;
		
		dateStart2.set(Calendar.MILLISECOND, 0);
		secondStart = dateStart2.getTimeInMillis();
		
		dateEnd2.set(Calendar.MILLISECOND, 999);
		secondEnd = dateEnd2.getTimeInMillis();
		
		firstStart = dateStart1.getTimeInMillis();
		firstEnd = dateEnd1.getTimeInMillis();
		
		// Returns false only when the second period lies wholly before or wholly after the first,
		// so touching ends count as crossed: a first period ending at 12:00:00.000 and a second
		// starting then gives true.
		return (secondStart < firstStart && secondStart < firstEnd && secondEnd < firstStart && secondEnd < firstEnd) ? 
			false : (secondStart > firstStart && secondStart > firstEnd && secondEnd > firstStart && secondEnd > firstEnd) ? 
			false : true;
	}

	public static boolean isInPeriod(long dateMillis, long periodStartMillis, long periodEndMillis) {
		return isInPeriod(getCalendar(dateMillis), getCalendar(periodStartMillis), getCalendar(periodEndMillis));
	}
	
	public static boolean isInPeriod(Calendar date, Calendar dateStart, Calendar dateEnd) {
		long candidateTime, start, end;
		
		dateStart.set(Calendar.MILLISECOND, 0);
		start = dateStart.getTimeInMillis();
		
		// Setting 999 makes the whole final second inclusive, e.g. an end at 18:00:00 accepts
		// 18:00:00.500.
		dateEnd.set(Calendar.MILLISECOND, 999);
		end = dateEnd.getTimeInMillis();
		
		candidateTime = date.getTimeInMillis();
		
		return (start <= candidateTime && candidateTime <= end);
	}

	public static Calendar setEndOfDay(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal;
	}

	public static Calendar setStartOfDay(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
}
