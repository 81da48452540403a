package com.solrafen.norranex.ui.view.advanced.list.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.solrafen.norranex.ui.NorranexContext;

/**
 * Root of a list row (layout advanced_list_cell_view). It takes the cell size configured on the
 * control, in config units scaled like the rest of the form; a size of 0 or less leaves that
 * side to the layout.
 */
public class ItemCellView extends FrameLayout {

    private int cellViewWidth;
    private int cellViewHeight;

    public ItemCellView(Context context) {
        super(context);
    }

    public ItemCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCellViewWidth(int cellViewWidth) {
        this.cellViewWidth = cellViewWidth;
        requestLayout();
    }

    public void setCellViewHeight(int cellViewHeight) {
        this.cellViewHeight = cellViewHeight;
        requestLayout();
    }

    private double getScale() {
        Context context = getContext();
        if (context instanceof NorranexContext) {
            return ((NorranexContext) context).getNorranexResources().getScale();
        }
        return getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        double scale = getScale();
        if (cellViewWidth > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) Math.round(cellViewWidth * scale), MeasureSpec.EXACTLY);
        }
        if (cellViewHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) Math.round(cellViewHeight * scale), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
