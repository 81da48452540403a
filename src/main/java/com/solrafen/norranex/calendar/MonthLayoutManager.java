/*
 * Builds and positions the grid of one month inside a CalendarView. setup adds seven weekday name
 * views, then a run of cells with disabled blanks before the first and after the last day, and
 * records the in-month cells in dayViews by day number. onMeasure sizes every child to a seventh
 * of the width and half that in height, and onLayout places children left to right in rows of
 * seven, so the name row comes first. Per-day counts in eventsCount feed the cells at setup and
 * through updateDayView later, and clicks and setSelectedDay call dateSelectEvt, so
 * setOnDateSelectEvent has to run before either.
 */
package com.solrafen.norranex.calendar;

import android.annotation.SuppressLint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class MonthLayoutManager extends LayoutManager {

    CalendarView calendarView;
    /**
     * Month being shown; setup moves it to the last day of that month, and every cell's click
     * passes this same object.
     */
    private Calendar calendar;
    private DayNameViewFactory weekTitleViewFactory;
    private MonthDayViewFactory dayViewFactory;
    private CalendarEvents.OnDateSelectEvent dateSelectEvt = null;
    View[] dayViews;
    private int firstDayNumberInWeek;
    private int lastDayNumberInWeek;
    private int fullDaysCount;
    private int lastDayInMonth;
    /**
     * Indexed by day of month minus one; 32 slots cover any month length.
     */
    public int[] eventsCount = new int[32];

    public MonthLayoutManager(Calendar calendar, MonthDayViewFactory dayViewFactory) {
        super();
        this.calendar = calendar;
        this.dayViewFactory = dayViewFactory;
        this.weekTitleViewFactory = new DefaultWeekTitleViewFactory();
    }

    private void addDayNameToCalendar(String dayName) {
        DayNameViewImpl v = (DayNameViewImpl) weekTitleViewFactory.create(calendarView.getContext());
        v.setDayName(dayName);
        calendarView.addView(v, generateDefaultLayoutParams());
    }

    private void addDayNamesToCalendar(int firstDayOfWeek) {
        DateFormatSymbols myDateFormatSymbols = new DateFormatSymbols();
        // The array is indexed by the Calendar day constants SUNDAY (1) to SATURDAY (7).
        String[] myDays = myDateFormatSymbols.getShortWeekdays();

        // The two loops rotate the names to start at firstDayOfWeek; with MONDAY (2) they add
        // Monday to Saturday, then Sunday.
        for (int i = firstDayOfWeek; i <= Calendar.SATURDAY; i++) {
            addDayNameToCalendar(myDays[i]);
        }
        for (int i = Calendar.SUNDAY; i < firstDayOfWeek; i++) {
            addDayNameToCalendar(myDays[i]);
        }
    }

    private int getDayPosition(int day, int firstDayOfWeek) {
        // Gives the 1-based column of a weekday; e.g. SUNDAY (1) with a Monday week start gives 0,
        // which wraps to 7.
        int position = day - firstDayOfWeek + 1;
        if (position < 1) {
            position = position + Calendar.SATURDAY;
        }
        return position;
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return null;
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return null;
    }

    @Override
    void onLayout(CalendarView calendarView, boolean changed, int left, int top, int right, int bottom) {
        int offsetX = 0;
        int offsetY = 0;
        int offsetCount = 0;
        // A new row starts after every seventh child, moved down by the height of the child that
        // ended the row.
        for (int i = 0; i < calendarView.getChildCount(); i++) {
            View child = calendarView.getChildAt(i);
            child.layout(offsetX, offsetY, offsetX + child.getMeasuredWidth(), offsetY + child.getMeasuredHeight());
            offsetX += child.getMeasuredWidth();
            offsetCount++;
            if (offsetCount >= 7) {
                offsetY += child.getMeasuredHeight();
                offsetX = 0;
                offsetCount = 0;
            }
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    void onMeasure(CalendarView calendarView, int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int countChild = 0;

        int fullHeight = 0;

        // Column width; each cell is measured at exactly this width and half of it in height.
        width = width / 7;

        for (int i = 0; i < calendarView.getChildCount(); i++) {
            View child = calendarView.getChildAt(i);
            child.getLayoutParams();

            child.measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((width / 2), View.MeasureSpec.EXACTLY));

            // only the first cell of each row adds to the total height
            if (countChild == 0) {
                fullHeight += child.getMeasuredHeight();
            }
            countChild++;
            if (countChild >= 7) {
                countChild = 0;
            }
        }

        // The reported height is the sum of one height per row, counted above.
        super.onMeasure(calendarView, widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                fullHeight, View.MeasureSpec.EXACTLY));
    }

    public void setOnDateSelectEvent(CalendarEvents.OnDateSelectEvent dateSelectEvt) {
        this.dateSelectEvt = dateSelectEvt;
    }

    public void setSelectedDay(Calendar selectedDay) {
        // dayViews is indexed by day of month, so slot 0 is never filled.
        View v = dayViews[selectedDay.get(Calendar.DAY_OF_MONTH)];
        dateSelectEvt.doEvent(v, selectedDay);
    }

    @Override
    void setup(CalendarView calendarView) {
        this.calendarView = calendarView;
        Calendar calendar = this.calendar;
        // Moving to day 1 and then to the last day reads the weekday at both ends of the month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        firstDayNumberInWeek = calendar.get(Calendar.DAY_OF_WEEK);
        lastDayInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, lastDayInMonth);

        lastDayNumberInWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int firstDayOfWeek = calendar.getFirstDayOfWeek();

        addDayNamesToCalendar(firstDayOfWeek);

        // For a 31-day month starting on Wednesday (4) with a Sunday week start, prefix = 3, the
        // last day falls on Friday (6), suffix = 0, and fullDaysCount = 3 + 31 + 1 + 0 = 35: three
        // blanks, the 31 days and one blank Saturday.
        int prefix = getDayPosition(firstDayNumberInWeek, firstDayOfWeek) - 1;
        int suffix = 7 - getDayPosition(lastDayNumberInWeek, firstDayOfWeek) - 1;
        fullDaysCount = prefix + lastDayInMonth + 1 + suffix;

        dayViews = new View[fullDaysCount + 1];

        for (int i = 1; i <= fullDaysCount; i++) {
            // Cell index i maps to a day number; the leading prefix indexes give 0 or less, and
            // indexes past the month give more than lastDayInMonth.
            int dayNumber = i - getDayPosition(firstDayNumberInWeek, firstDayOfWeek) + 1;

            View view = (View) dayViewFactory.create(calendarView.getContext());
            final MonthDayView cellView = (MonthDayView) view;

            if (dayNumber >= 1 && dayNumber <= lastDayInMonth) {
                cellView.setDayNumber(dayNumber);
                cellView.setEventCount(eventsCount[dayNumber - 1]);
                dayViews[dayNumber] = view;
            } else {
                view.setEnabled(false);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All cells pass the shared month calendar; the select listener sets its day
                    // of month from the clicked cell.
                    dateSelectEvt.doEvent(v, calendar);
                }
            });

            this.calendarView.addView(view, generateDefaultLayoutParams());
        }

        // highlight current day
        Calendar now = CalendarHelper.getCalendar();
        // Today is marked only when the shown month and year match the current ones.
        if (now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            ((MonthDayView) dayViews[now.get(Calendar.DAY_OF_MONTH)]).setDayAsCurrent(true);
        }
    }

    public void updateDayView(int day)
    {
        // Before setup there are no cells, so the call does nothing; day must lie within
        // 1..lastDayInMonth.
        if (dayViews != null) {
            MonthDayView cellView = ((MonthDayView) dayViews[day]);
            cellView.setEventCount(eventsCount[day - 1]);
        }
    }
}
