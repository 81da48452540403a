/*
 * Turns a range of days into a flat list of rows for a RecyclerView and binds each row to a small
 * text layout. setRange moves the first day to its start and calls rebuild. rebuild asks the
 * EventListAdapter for each day's events and appends a title row, then one row per event or a
 * single NoEventItem spanning the day. The rows are a snapshot: a new event source or changed
 * events show only after rebuild or setRange runs again. Binding fills the texts through the
 * EventTimeTitleHelper and passes taps and long presses on event rows to the two listeners.
 */
package com.solrafen.norranex.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.norranex.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.norranex.calendar.CellViewAdapterItem.NoEventItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The rows of the agenda: for each day of its range a title row, then the day's events, or one
 * empty slot covering the day when it has none. A tap on an event row goes to the click listener,
 * a long press to the change listener.
 */
public class AgendaAdapter extends RecyclerView.Adapter<AgendaAdapter.RowHolder> implements CellViewAdapter {

    /**
     * The view type comes only from whether a row's event is null, so every event row and every
     * empty slot share TYPE_EVENT holders.
     */
    private static final int TYPE_DAY = 0;
    private static final int TYPE_EVENT = 1;

    private final Context context;
    private final EventTimeTitleHelper timeTitleHelper;
    private final DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.FULL);
    private EventListAdapter eventListAdapter;
    private CalendarListeners.OnItemClickListener itemClickListener;
    private CalendarListeners.OnItemChangeListener itemChangeListener;
    /**
     * Indexed by position % 2 and used only when it holds at least two entries.
     */
    private int[] colors;
    /**
     * Filled only by rebuild; getItemCount, getItemViewType, getDayPosition and binding all read
     * this list.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Start of the first shown day in millis; numberOfDays stays 0 until setRange, so rebuild
     * before that produces no rows.
     */
    private long firstDay;
    private int numberOfDays;

    /**
     * A null event marks a day's title row; day is the start of the day, shared by the title and
     * all rows under it.
     */
    private static class Row {
        final long day;
        final EventItem event;

        Row(long day, EventItem event) {
            this.day = day;
            this.event = event;
        }
    }

    /**
     * The subtitle is created for every holder but only added to the layout of event holders.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        RowHolder(View itemView, TextView title, TextView subtitle) {
            super(itemView);
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    public AgendaAdapter(Context context, EventTimeTitleHelper timeTitleHelper) {
        this.context = context;
        this.timeTitleHelper = timeTitleHelper;
    }

    @Override
    public void setEventListAdapter(EventListAdapter eventListAdapter) {
        // The rows are not rebuilt here, so they keep the old source's events until rebuild or
        // setRange runs.
        this.eventListAdapter = eventListAdapter;
    }

    @Override
    public EventListAdapter getEventListAdapter() {
        return eventListAdapter;
    }

    public void setOnItemClickListener(CalendarListeners.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemChangeListener(CalendarListeners.OnItemChangeListener listener) {
        this.itemChangeListener = listener;
    }

    /**
     * The normal and the alternate background of the event rows.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /**
     * Shows the given number of days from the day of firstDay.
     */
    public void setRange(long firstDay, int numberOfDays) {
        // Any time within a day gives the same range: setRange(afternoon of a day, 7) shows that
        // day and the next six.
        this.firstDay = CalendarHelper.setStartOfDay(CalendarHelper.getCalendar(firstDay)).getTimeInMillis();
        this.numberOfDays = numberOfDays;
        rebuild();
    }

    /**
     * Reads the events of the range again.
     */
    public void rebuild() {
        rows.clear();
        // Adding calendar days keeps each start at the same local time of day, where adding fixed
        // 24 hours could drift across a clock change.
        Calendar day = CalendarHelper.getCalendar(firstDay);
        for (int i = 0; i < numberOfDays; i++) {
            long start = day.getTimeInMillis();
            // A separate Calendar is used for the end so the loop's day cursor is not moved.
            long end = CalendarHelper.setEndOfDay(CalendarHelper.getCalendar(start)).getTimeInMillis();
            rows.add(new Row(start, null));
            // With no event source each day gets only its empty slot.
            List<EventItem> events = eventListAdapter == null ? new ArrayList<EventItem>() : eventListAdapter.getEvents(start, end);
            if (events.isEmpty()) {
                // The empty slot spans the whole day, so a tap or long press on it hands the
                // listener that day's start and end.
                rows.add(new Row(start, new NoEventItem(start, end)));
            } else {
                for (EventItem event : events) {
                    rows.add(new Row(start, event));
                }
            }
            // Example: two days, the first with three events and the second with none, give six
            // rows: title, three events, title, empty slot.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        notifyDataSetChanged();
    }

    /**
     * The position of the title row of the day of this time, or -1 when it is out of range.
     */
    public int getDayPosition(long time) {
        // Linear scan for the title row whose day equals the start of this time's day; event rows
        // are skipped because their event is non-null.
        long day = CalendarHelper.setStartOfDay(CalendarHelper.getCalendar(time)).getTimeInMillis();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).event == null && rows.get(i).day == day) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The day a row belongs to, as the time of its start.
     */
    public long getDayAt(int position) {
        return rows.get(position).day;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).event == null ? TYPE_DAY : TYPE_EVENT;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 8dp in pixels, doubled for the horizontal padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding * 2, padding, padding * 2, padding);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        layout.addView(title);
        TextView subtitle = new TextView(context);
        // Title rows get a bold single line; event rows also get the subtitle below the title.
        if (viewType == TYPE_DAY) {
            title.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            layout.addView(subtitle);
        }
        return new RowHolder(layout, title, subtitle);
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        final Row row = rows.get(position);
        // Title rows show the full date and take no taps or long presses.
        if (row.event == null) {
            holder.title.setText(dayFormat.format(CalendarHelper.getCalendar(row.day).getTime()));
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            return;
        }
        // For an empty slot this is the helper's no-event text; otherwise the event's time span as
        // seen from this day.
        String time = timeTitleHelper.getTitle(row.event, row.day);
        if (row.event instanceof NoEventItem) {
            holder.title.setText(time);
            // Empty slots and events share a holder type, so the subtitle is hidden here and made
            // visible again for events when a holder is reused.
            holder.subtitle.setVisibility(View.GONE);
        } else {
            boolean checked = eventListAdapter != null && eventListAdapter.isChecked(row.event);
            // A selected event is marked with a check before its title.
            holder.title.setText(checked ? "\u2713 " + row.event.getTitle() : row.event.getTitle());
            holder.subtitle.setText(time);
            holder.subtitle.setVisibility(View.VISIBLE);
        }
        // The color alternates by adapter position, so title rows also take part in the even/odd
        // count even though they get no background.
        if (colors != null && colors.length > 1) {
            holder.itemView.setBackgroundColor(colors[position % 2]);
        }
        // The listeners are set on every bind and capture this row, so a reused holder reports the
        // event it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onEvent(v, row.event);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when no listener is set leaves the long press unconsumed.
                if (itemChangeListener == null) {
                    return false;
                }
                itemChangeListener.onEvent(v, row.event);
                return true;
            }
        });
    }
}
