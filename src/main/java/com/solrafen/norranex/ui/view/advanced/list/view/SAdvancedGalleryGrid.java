/*
 * Gallery whose scrolling part is a GridSubView built with the control's cell width;
 * inflateSubView creates it and adds it through the wrapper, and getSubView returns it to the base
 * class. The grid starts with one column and resets its column count on every size change, from
 * its width and the scaled cell width.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.solrafen.norranex.ui.NorranexContext;

/**
 * Gallery mode 0: the records as a grid of cells of the control's cell width, as many in a row as
 * fit, pulled down to refresh.
 */
public class SAdvancedGalleryGrid extends SAdvancedRefreshableGallery {

    private GridSubView subView;

    public SAdvancedGalleryGrid(Context context) {
        super(context);
    }

    @Override
    protected void inflateSubView(LayoutInflater inflater, ViewGroup parent) {
        // getSubView returns null until this has run.
        subView = new GridSubView(getContext(), getAdvancedControl().getCellViewWidth());
        parent.addView(getSubViewWrapper(subView));
    }

    @Override
    protected IAdvancedListSubView getSubView() {
        return subView;
    }

    /**
     * A vertical grid whose column count follows its width.
     */
    static class GridSubView extends SAdvancedListSubViewBase {

        private final int cellViewWidth;

        GridSubView(Context context, int cellViewWidth) {
            super(context);
            this.cellViewWidth = cellViewWidth;
        }

        @Override
        public LinearLayoutManager createLayoutManager() {
            // One column for now; the real count is set in onSizeChanged once the width is known.
            return new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (getLayoutManager() instanceof GridLayoutManager) {
                ((GridLayoutManager) getLayoutManager()).setSpanCount(getSpanCount(w));
            }
        }

        private int getSpanCount(int width) {
            double scale = getContext() instanceof NorranexContext
                    ? ((NorranexContext) getContext()).getNorranexResources().getScale()
                    : getResources().getDisplayMetrics().density;
            // The scale is the same one ItemCellView uses, so the column math matches the cell
            // size that the cells are measured at. With cellViewWidth 100 and scale 2.0 a cell is
            // 200 px, so a width of 1080 gives 5 columns and a width of 150 gives max(1, 0) = 1; a
            // cell width of 0 or less also gives 1.
            int cellWidth = (int) (cellViewWidth * scale);
            return cellWidth <= 0 ? 1 : Math.max(1, width / cellWidth);
        }

        @Override
        public boolean canExpand() {
            // Lets the grid grow with its rows when it is placed in a frame.
            return true;
        }
    }
}
