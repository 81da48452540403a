/*
 * Builds MonthPagerAdapter pages from a calendar opened on 20 January 2026 and inspects the
 * CalendarView on each page. Page 0 is January and page 1 is February. Each grid has seven weekday
 * header cells, then blank cells up to the locale's first weekday, then one cell per day, padded
 * to whole weeks. Tests change the default locale to shift the columns, and restoreLocale sets it
 * back after each one. The last test clicks a day and checks the date given to the listener and
 * kept by the adapter.
 */
package com.solrafen.norranex.ui.view.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrafen.norranex.calendar.CalendarEvents;
import com.solrafen.norranex.calendar.CalendarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The calendar's month pages: the weekday header and the day grid of a given month, and picking a day. */
@RunWith(RobolectricTestRunner.class)
public class MonthPagerAdapterTest {

    /**
     * Captured when the test instance is built, so restoreLocale can undo each test's
     * Locale.setDefault.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** The grid of the month at the given page of an adapter opened on January 2026. */
    private static CalendarView grid(MonthPagerAdapter adapter, int page) {
        ViewGroup container = new FrameLayout(RuntimeEnvironment.getApplication());
        LinearLayout view = (LinearLayout) adapter.instantiateItem(container, page);
        // The page layout is expected to hold the grid as its second child.
        return (CalendarView) view.getChildAt(1);
    }

    private static MonthPagerAdapter january2026() {
        Calendar opened = Calendar.getInstance();
        opened.set(2026, Calendar.JANUARY, 20);
        // The title format is fixed to Locale.US, so only the default locale changes between
        // tests.
        return new MonthPagerAdapter(opened, new SimpleDateFormat("MMMM yyyy", Locale.US));
    }

    private static String text(ViewGroup grid, int child) {
        return ((TextView) grid.getChildAt(child)).getText().toString();
    }

    @Test
    public void monthGridStartsOnTheFirstWeekdayAndPadsTheWeeks() {
        Locale.setDefault(Locale.US);
        CalendarView jan = grid(january2026(), 0);
        // Sunday-first header, then Thu 1 January after four blank cells, Sat 31 closing the fifth week.
        assertEquals(7 + 35, jan.getChildCount());
        assertEquals("Sun", text(jan, 0));
        // Index 7 + 3 is the last blank cell before the 1st, and blank cells are disabled.
        assertFalse(jan.getChildAt(7 + 3).isEnabled());
        assertEquals("1", text(jan, 7 + 4));
        assertEquals("31", text(jan, 7 + 34));

        // February 2026 begins on a Sunday and ends on a Saturday: four full weeks, no padding.
        CalendarView feb = grid(january2026(), 1);
        assertEquals(7 + 28, feb.getChildCount());
        assertEquals("1", text(feb, 7));
    }

    @Test
    public void mondayFirstLocaleMovesASundayToTheLastColumn() {
        Locale.setDefault(Locale.UK);
        // UK weeks start on Monday, so Sunday 1 February falls in column 6 after six blanks. The
        // 28 days then end at cell 6 + 27 = 33, and the grid is padded to 35 cells.
        CalendarView feb = grid(january2026(), 1);
        assertEquals("Mon", text(feb, 0));
        assertEquals("1", text(feb, 7 + 6));
        assertEquals("28", text(feb, 7 + 33));
        assertEquals(7 + 35, feb.getChildCount());
    }

    @Test
    public void pickedDayIsReportedWithItsDate() {
        Locale.setDefault(Locale.US);
        MonthPagerAdapter adapter = january2026();
        Calendar[] picked = new Calendar[1];
        CalendarEvents.OnDateSelectEvent event = new CalendarEvents.OnDateSelectEvent();
        event.setOnDateSelectListener((view, day) -> picked[0] = day);
        adapter.setOnDateSelectEvent(event);
        CalendarView jan = grid(adapter, 0);

        // Cell 7 + 4 is 1 January, so 14 cells later is the 15th.
        jan.getChildAt(7 + 4 + 14).performClick();
        assertEquals(15, picked[0].get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.JANUARY, picked[0].get(Calendar.MONTH));
        // The adapter also keeps the picked day as its selected calendar.
        assertEquals(15, adapter.getSelectedCalendar().get(Calendar.DAY_OF_MONTH));
    }
}
