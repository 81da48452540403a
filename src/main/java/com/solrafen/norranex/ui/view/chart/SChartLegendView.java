/*
 * Setters only store options in fields. setLegendItems rebuilds every row from those fields, so
 * options changed afterwards apply only at the next call. Each item is a TextView with a colour
 * square drawn to the left of its label. After the normal measure, onMeasure cuts the height down
 * to the first maxRowCount rows, and the ScrollView scrolls the rest.
 */
package com.solrafen.norranex.ui.view.chart;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrafen.norranex.NorranexApplication;

import java.util.List;

/**
 * The legend of a chart: a colour swatch and a label per data set (or pie slice), laid out in rows
 * of at most maxColumnCount items (one per row when no maximum is set). With a maximum row count
 * the view is as tall as that many rows and scrolls the rest.
 */
public class SChartLegendView extends ScrollView {

    /**
     * One legend entry.
     */
    public static class LegendItem {
        private final int color;
        private final String label;

        public LegendItem(int color, String label) {
            this.color = color;
            this.label = label;
        }

        public int getColor() {
            return color;
        }

        public String getLabel() {
            return label;
        }
    }

    private final LinearLayout rowsLayout;
    /**
     * A value of 0 or less means one item per row.
     */
    private int maxColumnCount = 0;
    /**
     * A value of 0 or less means every row is shown at full height.
     */
    private int maxRowCount = 0;
    /**
     * Read only in setLegendItems, for both the column of rows and each row.
     */
    private boolean hasCenter = false;

    public SChartLegendView(Context context) {
        super(context);
        rowsLayout = new LinearLayout(context);
        rowsLayout.setOrientation(LinearLayout.VERTICAL);
        // The inner column wraps its content, so the ScrollView can measure it taller than itself
        // and scroll.
        addView(rowsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCustomBackground(int color) {
        setBackgroundColor(color);
    }

    public void setHasCenter(boolean hasCenter) {
        this.hasCenter = hasCenter;
    }

    public void setMaxColumnCount(int maxColumnCount) {
        this.maxColumnCount = maxColumnCount;
    }

    public void setMaxRowCount(int maxRowCount) {
        this.maxRowCount = maxRowCount;
    }

    public void setLegendItems(List<LegendItem> items) {
        // Earlier rows are dropped first, so an empty list leaves the legend blank.
        rowsLayout.removeAllViews();
        rowsLayout.setGravity(hasCenter ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        int columns = maxColumnCount > 0 ? maxColumnCount : 1;
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            // Index 0 always starts a row, so row is never null when used. For example, 5 items
            // with 2 columns give rows of 2, 2 and 1 items.
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(hasCenter ? Gravity.CENTER_HORIZONTAL : Gravity.START);
                rowsLayout.addView(row);
            }
            row.addView(createItemView(items.get(i)));
        }
        requestLayout();
    }

    private View createItemView(LegendItem item) {
        float density = getResources().getDisplayMetrics().density;
        // Sizes in dp are converted to pixels and truncated: at a density of 2 this gives a 24 px
        // square and 8 px padding.
        int swatchSize = (int) (12 * density);
        int padding = (int) (4 * density);

        TextView view = new TextView(getContext());
        view.setText(item.getLabel());
        // The theme's foreground colour is read when the item is created, so a later theme change
        // needs setLegendItems to be called again.
        view.setTextColor(NorranexApplication.getAppTheme().getForegroundColor());
        view.setGravity(Gravity.CENTER_VERTICAL);
        // Double padding on the right separates neighbouring items within a row.
        view.setPadding(padding, padding, padding * 2, padding);
        GradientDrawable swatch = new GradientDrawable();
        swatch.setColor(item.getColor());
        swatch.setSize(swatchSize, swatchSize);
        view.setCompoundDrawablesWithIntrinsicBounds(swatch, null, null, null);
        view.setCompoundDrawablePadding(padding);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The full measure runs first, so every row has a measured height to add up below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (maxRowCount > 0 && rowsLayout.getChildCount() > maxRowCount) {
            int height = getPaddingTop() + getPaddingBottom();
            for (int i = 0; i < maxRowCount; i++) {
                // For 5 rows with maxRowCount 3, the height is the first three rows plus the
                // vertical padding; with 3 rows or fewer the normal measure stands.
                height += rowsLayout.getChildAt(i).getMeasuredHeight();
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }
}
