package com.solrafen.norranex.ui.view.calendar;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrafen.norranex.calendar.CalendarEvents;
import com.solrafen.norranex.calendar.CalendarHelper;
import com.solrafen.norranex.calendar.CalendarListeners;
import com.solrafen.norranex.calendar.CalendarView;
import com.solrafen.norranex.calendar.MonthLayoutManager;
import com.solrafen.norranex.calendar.MonthPagerAdapterBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The months of the calendar, each page its title over its day grid; the page position is the
 * month offset from the month it opened on. It keeps the event counts and the selected day, so a
 * page built later shows them too.
 */
public class MonthPagerAdapter extends MonthPagerAdapterBase {

    private final SimpleDateFormat titleFormat;
    private final Map<String, Integer> eventsCounts = new HashMap<>();
    private Calendar selectedCalendar;

    public MonthPagerAdapter(Calendar calendar, SimpleDateFormat titleFormat) {
        super(calendar);
        this.titleFormat = titleFormat;
    }

    private static String key(Calendar calendar) {
        return calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(container.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(container.getContext());
        title.setGravity(Gravity.CENTER);
        page.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        CalendarView calendarView = new CalendarView(container.getContext());
        page.addView(calendarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Calendar month = setupCalendar(calendarView, position);
        title.setText(titleFormat.format(month.getTime()));
        Integer count = eventsCounts.get(key(month));
        if (count != null) {
            Calendar firstDay = CalendarHelper.getCalendar(month.getTimeInMillis());
            firstDay.set(Calendar.DAY_OF_MONTH, 1);
            setEventsCount(getMonthLayoutManager(firstDay), count, firstDay);
        }
        if (selectedCalendar != null && key(selectedCalendar).equals(key(month))) {
            setSelectedDay(selectedCalendar);
        }
        container.addView(page);
        return page;
    }

    /**
     * The count shows on the day of cellDate (the calendar gives each month's count on its first
     * day); a page built later shows it too.
     */
    public void setEventsCount(int eventsCount, Calendar cellDate) {
        eventsCounts.put(key(cellDate), eventsCount);
        MonthLayoutManager monthLayoutManager = getMonthLayoutManager(cellDate);
        if (monthLayoutManager != null) {
            setEventsCount(monthLayoutManager, eventsCount, cellDate);
        }
    }

    /**
     * A day picked on a page becomes the selected one once the listener has heard of it.
     */
    @Override
    public void setOnDateSelectEvent(final CalendarEvents.OnDateSelectEvent dateSelectEvt) {
        CalendarEvents.OnDateSelectEvent recording = new CalendarEvents.OnDateSelectEvent();
        recording.setOnDateSelectListener(new CalendarListeners.OnDateSelectListener() {
            @Override
            public void onEvent(View view, Calendar selectedDay) {
                dateSelectEvt.doEvent(view, selectedDay);
                selectedCalendar = CalendarHelper.getCalendar(selectedDay.getTimeInMillis());
            }
        });
        super.setOnDateSelectEvent(recording);
    }

    public Calendar getSelectedCalendar() {
        return selectedCalendar;
    }

    /**
     * Checks the day on its page, when that page is built.
     */
    public void setSelectedCalendar(Calendar calendar) {
        selectedCalendar = CalendarHelper.getCalendar(calendar.getTimeInMillis());
        setSelectedDay(selectedCalendar);
    }
}
