/*
 * A vertical RecyclerView that gives an AgendaAdapter a three-month day range around the selected
 * day and scrolls that day's row to the top. When scrolling stops, it reads the day of the first
 * visible row. If that day is in a different month or year from the selected day, it becomes the
 * selected day and is reported with force false. Listeners and colours are kept in fields, so they
 * can be set before or after the adapter, which receives them in setAdapter.
 */
package com.solrafen.norranex.ui.view.calendar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.norranex.calendar.AgendaAdapter;
import com.solrafen.norranex.calendar.CalendarHelper;
import com.solrafen.norranex.calendar.CalendarListeners;
import com.solrafen.norranex.calendar.CellView;
import com.solrafen.norranex.calendar.CellViewAdapter;

import java.util.Calendar;

/**
 * The calendar's agenda: the days of the selected month and the months beside it, each with its
 * events. Scrolling into a day of another month tells the listener that day.
 */
public class CustomAgendaView extends RecyclerView implements CellView {

    public interface OnDayChangeListener {
        /**
         * @param force whether the month must be loaded even when it is the one shown
         */
        void onSelectedDayChange(Calendar day, boolean force);
    }

    private AgendaAdapter adapter;
    private OnDayChangeListener listener;
    /**
     * Defaults to the current time until setSelectedDay is called, so the first range is built
     * around today.
     */
    private long selectedDay = System.currentTimeMillis();
    private LinearLayoutManager layoutManager;
    private CalendarListeners.OnItemClickListener clickListener;
    private CalendarListeners.OnItemChangeListener changeListener;
    private int[] colors;

    public CustomAgendaView(Context context) {
        this(context, null);
    }

    public CustomAgendaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        setLayoutManager(layoutManager);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checking only on idle, and not during a drag or fling, reports at most one month
                // change per scroll.
                if (newState == SCROLL_STATE_IDLE) {
                    onScrolledToDay();
                }
            }
        });
    }

    public void setListener(OnDayChangeListener listener) {
        this.listener = listener;
    }

    public void setEventClickListener(CalendarListeners.OnItemClickListener listener) {
        clickListener = listener;
        if (adapter != null) {
            adapter.setOnItemClickListener(listener);
        }
    }

    public void setEventChangeListener(CalendarListeners.OnItemChangeListener listener) {
        changeListener = listener;
        if (adapter != null) {
            adapter.setOnItemChangeListener(listener);
        }
    }

    /**
     * The adapter must be an AgendaAdapter; it gets the listeners and colours set before.
     */
    public void setAdapter(CellViewAdapter cellViewAdapter) {
        // Any other CellViewAdapter type fails this cast with a ClassCastException.
        adapter = (AgendaAdapter) cellViewAdapter;
        adapter.setOnItemClickListener(clickListener);
        adapter.setOnItemChangeListener(changeListener);
        adapter.setColors(colors);
        // The listeners and colours are handed over before attaching, so the first rows bound
        // already use them.
        super.setAdapter(adapter);
        showRange();
    }

    /**
     * The normal and the alternate background of the event rows.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
        if (adapter != null) {
            adapter.setColors(colors);
            // A colour change does not alter the data, so rows are rebound here to repaint them.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (adapter != null) {
            // Goes to the adapter's rebuild; before an adapter is set, this does nothing.
            adapter.rebuild();
        }
    }

    @Override
    public void setSelectedDay(long timeInMillis) {
        selectedDay = timeInMillis;
        // The range is recomputed first, so the adapter can look the day up within the new range;
        // a negative position leaves the scroll where it is.
        showRange();
        if (adapter != null) {
            int position = adapter.getDayPosition(timeInMillis);
            if (position >= 0) {
                // An offset of 0 puts the day's row at the top, which is the row onScrolledToDay
                // reads.
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    /**
     * From the first day of the month before the selected one to the last of the month after.
     */
    private void showRange() {
        if (adapter == null) {
            return;
        }
        Calendar from = CalendarHelper.getCalendar(selectedDay);
        // Moving to the first of the month before subtracting avoids day clamping: 31 March would
        // otherwise become 28 or 29 February.
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.add(Calendar.MONTH, -1);
        Calendar to = CalendarHelper.getCalendar(from.getTimeInMillis());
        // For 15 May: from is 1 April and to is 1 July, giving 30 + 31 + 30 = 91 days.
        to.add(Calendar.MONTH, 3);
        // Dividing by a float day and rounding absorbs a 23- or 25-hour day caused by a
        // daylight-saving shift.
        int days = Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (24f * 60 * 60 * 1000));
        adapter.setRange(from.getTimeInMillis(), days);
    }

    private void onScrolledToDay() {
        int position = layoutManager.findFirstVisibleItemPosition();
        // NO_POSITION covers an empty list.
        if (adapter == null || position == NO_POSITION || position >= adapter.getItemCount()) {
            return;
        }
        Calendar day = CalendarHelper.getCalendar(adapter.getDayAt(position));
        Calendar selected = CalendarHelper.getCalendar(selectedDay);
        // Both month and year are compared, so the same month in another year still counts as a
        // change; scrolling within the selected month reports nothing.
        if (day.get(Calendar.MONTH) != selected.get(Calendar.MONTH) || day.get(Calendar.YEAR) != selected.get(Calendar.YEAR)) {
            // Updated before the listener is called, so later idle states in the same month are
            // not reported again.
            selectedDay = day.getTimeInMillis();
            if (listener != null) {
                listener.onSelectedDayChange(day, false);
            }
        }
    }
}
