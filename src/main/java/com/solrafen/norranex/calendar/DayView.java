/*
 * A ScrollView holding one Timeline that is always 24 hours tall and split into one column per
 * visible day after a left label strip. reload fetches each day's events from the DayAdapter into
 * per-day lists, and onDraw draws the hour bands, labels and event boxes from those lists. Taps
 * and long presses are hit-tested against the same box geometry through eventRect, so drawing and
 * hit testing always agree. setSelectedDay, setAdapter, setNumberOfVisibleDays and
 * notifyDataSetChanged each trigger a reload.
 */
package com.solrafen.norranex.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solrafen.norranex.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.norranex.calendar.CellViewAdapterItem.NoEventItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The calendar's day view: the 24 hours of the visible days side by side, scrolled vertically,
 * with the events as boxes over their times. A tap on an event or an empty hour goes to the click
 * listener, a long press to the change listener (an empty hour as an empty slot of that hour).
 */
public class DayView extends ScrollView implements CellView {

    /**
     * One hour in milliseconds; each hour takes hourHeight pixels.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private final Timeline timeline;
    private DayAdapter adapter;
    private CalendarListeners.OnItemClickListener eventClickListener;
    private CalendarListeners.OnItemChangeListener eventChangeListener;
    private int[] colors;
    private int numberOfVisibleDays = 1;
    /**
     * Starts at the start of today until setSelectedDay moves it.
     */
    private long firstDay = CalendarHelper.setStartOfDay(CalendarHelper.getCalendar()).getTimeInMillis();

    public DayView(Context context) {
        this(context, null);
    }

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The Timeline is the ScrollView's only child, and its height is what scrolls.
        timeline = new Timeline(context);
        addView(timeline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(DayAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    public void setEventClickListener(CalendarListeners.OnItemClickListener listener) {
        this.eventClickListener = listener;
    }

    public void setEventChangeListener(CalendarListeners.OnItemChangeListener listener) {
        this.eventChangeListener = listener;
    }

    /**
     * The normal and the alternate background of the hours.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
        // Colors affect only drawing, so a redraw is enough and no reload is needed.
        timeline.invalidate();
    }

    public void setNumberOfVisibleDays(int numberOfVisibleDays) {
        // At least one day, which keeps columnWidth from dividing by zero.
        this.numberOfVisibleDays = Math.max(1, numberOfVisibleDays);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        timeline.reload();
    }

    /**
     * Shows the day of this time first and scrolls to its hour.
     */
    @Override
    public void setSelectedDay(long timeInMillis) {
        firstDay = CalendarHelper.setStartOfDay(CalendarHelper.getCalendar(timeInMillis)).getTimeInMillis();
        notifyDataSetChanged();
        // Whole hours since the day's start times hourHeight; 14:30 gives 14 * hourHeight, so the
        // top shows 14:00.
        final int y = (int) ((timeInMillis - firstDay) / HOUR) * timeline.hourHeight;
        // The scroll runs later from the view's message queue rather than within this call;
        // ScrollView keeps the position within the content height.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, y);
            }
        });
    }

    private class Timeline extends View {

        /**
         * Pixel sizes from 48dp per hour and a 56dp label strip; at 3x density they are 144 and
         * 168 pixels.
         */
        private final int hourHeight;
        private final int labelWidth;
        private final Paint linePaint = new Paint();
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint eventTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector gestureDetector;
        private final DateFormat hourFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        /**
         * One list per visible day, index 0 being firstDay; empty until the first reload.
         */
        private final List<List<EventItem>> dayEvents = new ArrayList<>();
        /**
         * A scratch rectangle set by eventRect; each caller reads it before the next call changes
         * it.
         */
        private final RectF rect = new RectF();

        Timeline(Context context) {
            super(context);
            hourHeight = dp(48);
            labelWidth = dp(56);
            linePaint.setColor(Color.LTGRAY);
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(dp(12));
            // eventPaint also paints the hour bands in onDraw, so its color is set again before
            // each use there.
            eventPaint.setColor(0xFF3F7FBF);
            eventTextPaint.setColor(Color.WHITE);
            eventTextPaint.setTextSize(dp(12));
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true on down is what lets the detector go on to report the tap or
                    // long press of this gesture.
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // A tap on the label strip gives null and fires nothing; a tap on an empty
                    // hour gives a NoEventItem for that hour.
                    EventItem item = findItem(e.getX(), e.getY());
                    if (item != null && eventClickListener != null) {
                        eventClickListener.onEvent(Timeline.this, item);
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    EventItem item = findItem(e.getX(), e.getY());
                    if (item != null && eventChangeListener != null) {
                        eventChangeListener.onEvent(Timeline.this, item);
                    }
                }
            });
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
        }

        /**
         * Only a redraw is requested, since the height is fixed at 24 hours whatever the events.
         */
        void reload() {
            dayEvents.clear();
            for (int i = 0; i < numberOfVisibleDays; i++) {
                dayEvents.add(adapter == null ? new ArrayList<EventItem>() : adapter.getDayEvents(dayStart(i)));
            }
            invalidate();
        }

        private long dayStart(int index) {
            Calendar day = CalendarHelper.getCalendar(firstDay);
            day.add(Calendar.DAY_OF_MONTH, index);
            return day.getTimeInMillis();
        }

        /**
         * Example: width 1080, labelWidth 168 and 3 days give 304 pixels per column.
         */
        private float columnWidth() {
            return (getWidth() - labelWidth) / (float) numberOfVisibleDays;
        }

        /**
         * The event under the point, else an empty slot of the hour there; null outside the days.
         */
        private EventItem findItem(float x, float y) {
            // An empty dayEvents list, as before the first reload, makes every point a miss.
            if (x < labelWidth || dayEvents.isEmpty()) {
                return null;
            }
            // A touch at the very right edge would give index numberOfVisibleDays, so it is
            // clamped to the last column.
            int index = Math.min(numberOfVisibleDays - 1, (int) ((x - labelWidth) / columnWidth()));
            long dayStart = dayStart(index);
            List<EventItem> events = dayEvents.get(index);
            // Searching from the last event back matches the drawing order, where later boxes are
            // drawn on top.
            for (int i = events.size() - 1; i >= 0; i--) {
                EventItem event = events.get(i);
                eventRect(event, index, dayStart, events.size(), i);
                if (rect.contains(x, y)) {
                    return event;
                }
            }
            // Clamped to 0..23; with hourHeight 144, y = 1000 gives hour 6, a slot from dayStart +
            // 6h to dayStart + 7h.
            int hour = Math.max(0, Math.min(23, (int) (y / hourHeight)));
            long start = dayStart + hour * HOUR;
            return new NoEventItem(start, start + HOUR);
        }

        /**
         * Events of a day share its column side by side, in start order.
         */
        private void eventRect(EventItem event, int dayIndex, long dayStart, int count, int position) {
            long dayEnd = dayStart + 24 * HOUR;
            // The box is clipped to the day and is at least 15 minutes tall: an event from 09:00
            // to 09:05 is drawn from 09:00 to 09:15, and one that began the day before starts at
            // the top.
            long start = Math.max(event.getStartTimeInMillis(), dayStart);
            long end = Math.min(Math.max(event.getEndTimeInMillis(), start + HOUR / 4), dayEnd);
            // Each event gets an equal share of the column; with three events in a 304-pixel
            // column each is about 101 wide, and position 2 starts 203 pixels in.
            float width = columnWidth() / count;
            float left = labelWidth + dayIndex * columnWidth() + position * width;
            // The 1-pixel insets leave a gap between neighbours; vertically, 10:30 maps to 10.5 *
            // hourHeight.
            rect.set(left + 1, (start - dayStart) * hourHeight / (float) HOUR,
                    left + width - 1, (end - dayStart) * hourHeight / (float) HOUR);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width follows the spec's size, and the height is always 24 hours regardless of
            // the spec.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), hourHeight * 24);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The hour field is set on each pass only to format the label; the date stays
            // firstDay's.
            Calendar hour = CalendarHelper.getCalendar(firstDay);
            for (int h = 0; h < 24; h++) {
                int top = h * hourHeight;
                // The bands span the full width, labels included, alternating by hour.
                if (colors != null && colors.length > 1) {
                    eventPaint.setColor(colors[h % 2]);
                    canvas.drawRect(0, top, getWidth(), top + hourHeight, eventPaint);
                }
                canvas.drawLine(0, top, getWidth(), top, linePaint);
                hour.set(Calendar.HOUR_OF_DAY, h);
                canvas.drawText(hourFormat.format(hour.getTime()), dp(4), top + textPaint.getTextSize(), textPaint);
            }
            for (int i = 0; i < dayEvents.size(); i++) {
                long dayStart = dayStart(i);
                List<EventItem> events = dayEvents.get(i);
                for (int j = 0; j < events.size(); j++) {
                    EventItem event = events.get(j);
                    eventRect(event, i, dayStart, events.size(), j);
                    // Checked events are drawn in a darker blue.
                    eventPaint.setColor(adapter != null && adapter.isChecked(event) ? 0xFF1F4F7F : 0xFF3F7FBF);
                    canvas.drawRoundRect(rect, dp(2), dp(2), eventPaint);
                    // The clip keeps the title inside its box, and restore removes it before the
                    // next event.
                    canvas.save();
                    canvas.clipRect(rect);
                    canvas.drawText(event.getTitle(), rect.left + dp(2), rect.top + eventTextPaint.getTextSize(), eventTextPaint);
                    canvas.restore();
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The detector sees every event first; super handles only what it does not consume.
            return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        }
    }
}
