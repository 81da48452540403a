/*
 * Pager adapter for a three-page month calendar. setupCalendar derives a month from the base
 * calendar plus an offset, gives it a MonthLayoutManager and stores that manager under a
 * year-month key, so later event counts and selections for a date reach the manager of that month,
 * or are dropped if none was built. It also wraps each manager's clicks in a listener that checks
 * the tapped cell, forwards it to the outer date select event and unchecks the previously selected
 * cell, which may sit on another page.
 */
package com.solrafen.norranex.calendar;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.Calendar;
import java.util.HashMap;

public abstract class MonthPagerAdapterBase extends PagerAdapter {

    private CalendarEvents.OnDateSelectEvent dateSelectEvt = null;
    private CalendarEvents.OnMonthChangeEvent monthChangeEvt = new CalendarEvents.OnMonthChangeEvent();
    /**
     * Shared across all months, so a selection on one page can uncheck the cell picked on another.
     */
    private View lastSelectedDayView = null;
    protected Calendar calendar;
    private HashMap monthLayoutManagers = new HashMap();

    public MonthPagerAdapterBase(Calendar calendar) {

        super();
        this.calendar = calendar;
    }

    private View getLastSelectedDayView() {
        return lastSelectedDayView;
    }

    private void setLastSelectedDayView(View lastSelectedDayView) {
        this.lastSelectedDayView = lastSelectedDayView;
    }

    protected MonthDayViewFactory createDayViewFactory() {
        return new DefaultMonthDayViewFactory();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged.
        return PagerAdapter.POSITION_NONE;
    }

    public MonthLayoutManager getMonthLayoutManager(Calendar calendar) {
        // The month is zero-based, so January keys end in -0; setupCalendar builds the same
        // string.
        String key = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH);
        return (MonthLayoutManager) monthLayoutManagers.get(key);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    public void setEventsCount(MonthLayoutManager monthLayoutManager, int eventsCount, Calendar cellDate) {
        int day_number = cellDate.get(Calendar.DAY_OF_MONTH);
        // Stores the count at day minus one and repaints that cell if the month grid is set up.
        monthLayoutManager.eventsCount[day_number - 1] = eventsCount;
        monthLayoutManager.updateDayView(day_number);
    }

    public void setEventsCount(int[] eventsCount, Calendar cellDate) {
        MonthLayoutManager monthLayoutManager = getMonthLayoutManager(cellDate);
        if (monthLayoutManager == null) {
            return;
        }
        for (int i = 0; i < eventsCount.length; i++) {
            // cellDate is changed in place; entry i is treated as day i + 1 of the month.
            cellDate.set(Calendar.DAY_OF_MONTH, i + 1);
            setEventsCount(monthLayoutManager, eventsCount[i], cellDate);
        }
    }

    public void setOnDateSelectEvent(CalendarEvents.OnDateSelectEvent dateSelectEvt) {
        this.dateSelectEvt = dateSelectEvt;
    }

    public void setSelectedDay(Calendar selectedDay) {
        MonthLayoutManager monthLayoutManager = getMonthLayoutManager(selectedDay);
        if (monthLayoutManager == null) {
            return;
        }
        monthLayoutManager.setSelectedDay(selectedDay);

    }

    protected Calendar setupCalendar(CalendarView calendarView, int addMonth) {
        Calendar calendar = Calendar.getInstance();
        // The copy keeps the base calendar unchanged; add rolls the year, e.g. month 11 plus 1
        // gives month 0 of the next year.
        calendar.setTimeInMillis(this.calendar.getTimeInMillis());
        calendar.add(Calendar.MONTH, addMonth);
        MonthLayoutManager mlm = new MonthLayoutManager(calendar, createDayViewFactory());

        String key = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH);
        // A later page for the same month replaces the earlier manager under that key.
        monthLayoutManagers.put(key, mlm);

        calendarView.setLayoutManager(mlm);

        CalendarEvents.OnDateSelectEvent cde = new CalendarEvents.OnDateSelectEvent();
        cde.setOnDateSelectListener(new CalendarListeners.OnDateSelectListener() {
            @Override
            public void onEvent(final View v, Calendar selectedDay) {

                View prevView = getLastSelectedDayView();

                MonthDayView curView = ((MonthDayView) v);
                curView.setDayChecked(true);

                int day = curView.getDayNumber();
                // The day comes from the clicked cell, because clicks pass the month's shared
                // calendar rather than one set to that day.
                selectedDay.set(Calendar.DAY_OF_MONTH, day);

                // The outer listener is told before the previous cell is unchecked.
                dateSelectEvt.doEvent(v, selectedDay);

                if (prevView != null) {
                    MonthDayView prevDayView = (MonthDayView) prevView;
                    // Comparison is by view. On a match the stored last view stays as
                    // it is.
                    if (prevView == v) {
                        return;
                    }
                    prevDayView.setDayChecked(false);
                    prevView.invalidate();
                }
                setLastSelectedDayView(v);
            }
        });
        mlm.setOnDateSelectEvent(cde);

        return calendar;
    }
}
