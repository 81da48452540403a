/*
 * Orders views by their lower-right corner in descending order. It compares the bottom edge first,
 * then the right edge, then the left edge. Each view's original frame and control id come from its
 * ExpandableLayoutParams. Its bottom can be shifted by an optional per-control offset.
 */
package com.solrafen.norranex.ui;

import android.view.View;

import com.solrafen.norranex.config.controls.NorranexFrame;

import java.util.Comparator;
import java.util.HashMap;

class NorranexViewComparatorDesc implements Comparator<View> {

    /**
     * Maps control id to a double added to that view's bottom edge. With null, every offset counts
     * as 0. Once set, every compared control id needs an entry, because each value is cast to
     * double and unboxed.
     */
    private HashMap moveOffsets;

    @Override
    public int compare(View lhs, View rhs) { // by the right bottom place
        NorranexFrame lhsFrame = ((ExpandableAbsoluteLayout.ExpandableLayoutParams) lhs.getLayoutParams()).getOriginalFrame();
        NorranexFrame rhsFrame = ((ExpandableAbsoluteLayout.ExpandableLayoutParams) rhs.getLayoutParams()).getOriginalFrame();

        String lhsControlId = ((ExpandableAbsoluteLayout.ExpandableLayoutParams) lhs.getLayoutParams()).getControlId();
        String rhsControlId = ((ExpandableAbsoluteLayout.ExpandableLayoutParams) rhs.getLayoutParams()).getControlId();

        double lhsOffset = moveOffsets == null ? 0: (double) moveOffsets.get(lhsControlId);
        double rhsOffset = moveOffsets == null ? 0: (double) moveOffsets.get(rhsControlId);

        double prevBottom = lhsFrame.getTop() + lhsFrame.getHeight() + lhsOffset;
        double curBottom = rhsFrame.getTop() + rhsFrame.getHeight() + rhsOffset;

        // The arguments are swapped so that larger values sort first. For example, bottoms of 100
        // and 120 put the 120 view ahead. Ties fall back to the right edge, then to the left edge,
        // both larger first.
        int result = Double.compare(curBottom, prevBottom);
        if (result == 0) {
            double prevRight = lhsFrame.getLeft() + lhsFrame.getWidth();
            double curRight = rhsFrame.getLeft() + rhsFrame.getWidth();
            result = Double.compare(curRight, prevRight);
        }
        if (result == 0) {
            double prevLeft = lhsFrame.getLeft();
            double curLeft = rhsFrame.getLeft();
            result = Double.compare(curLeft, prevLeft);
        }

        return result;
    }

    public void setMoveOffsets(HashMap moveOffsets) {
        this.moveOffsets = moveOffsets;
    }
}
