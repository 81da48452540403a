/*
 * A ViewPager that moves to the middle page, without animation, whenever it is given an adapter.
 * On each page selection it turns the position into a month offset through
 * InfinitePagerAdapter.getOffset and passes that offset to the month listener. When the parent
 * does not fix the height, it measures the pages it currently holds with an unbounded height and
 * uses the tallest as an exact height.
 */
package com.solrafen.norranex.ui.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solrafen.norranex.calendar.CalendarListeners;
import com.solrafen.norranex.calendar.InfinitePagerAdapter;

/**
 * The pager of the calendar's months. It opens on the middle page and tells the month listener
 * the offset of each page turned to; it is as high as its highest page.
 */
public class CalendarViewPager extends ViewPager {

    /**
     * Null until setMonthChangeListener is called, so page selections before then are not
     * reported.
     */
    private CalendarListeners.OnMonthChangeListener monthChangeListener;

    public CalendarViewPager(Context context) {
        this(context, null);
    }

    public CalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener reads the field on each selection, so a month listener set after
        // construction still takes effect.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only an InfinitePagerAdapter can map positions to offsets, so with any other
                // adapter selections go unreported.
                if (monthChangeListener != null && getAdapter() instanceof InfinitePagerAdapter) {
                    monthChangeListener.onEvent(((InfinitePagerAdapter) getAdapter()).getOffset(position));
                }
            }
        });
    }

    public void setMonthChangeListener(CalendarListeners.OnMonthChangeListener monthChangeListener) {
        this.monthChangeListener = monthChangeListener;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            // Integer division picks the middle: a count of 1000 opens page 500, and a count of 1
            // or 0 opens page 0.
            setCurrentItem(adapter.getCount() / 2, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an EXACTLY spec the parent's height is kept unchanged; the tallest-page sizing
        // applies only otherwise.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // The parent's width spec is kept, and an UNSPECIFIED height lets each page report
                // its natural height; only the pages currently added as children are counted.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // With no children the height comes out as 0.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
