/*
 * Orders views top-to-bottom, then left-to-right, using the original frame stored in each view's
 * ExpandableLayoutParams. A view with other layout params fails the cast with a
 * ClassCastException.
 */
package com.solrafen.norranex.ui;

import android.view.View;

import com.solrafen.norranex.config.controls.NorranexFrame;

import java.util.Comparator;

class NorranexViewComparatorAsc implements Comparator<View> {

    @Override
    public int compare(View lhs, View rhs) {
        NorranexFrame lhsFrame = ((ExpandableAbsoluteLayout.ExpandableLayoutParams) lhs.getLayoutParams()).getOriginalFrame();
        NorranexFrame rhsFrame = ((ExpandableAbsoluteLayout.ExpandableLayoutParams) rhs.getLayoutParams()).getOriginalFrame();

        // Ties on top are broken by left edge, then by right edge (left + width). For example, two
        // frames at top 10 with lefts 0 and 5 put the one at left 0 first.
        int result = Double.compare(lhsFrame.getTop(), rhsFrame.getTop());
        if (result == 0) {
            result = Double.compare(lhsFrame.getLeft(), rhsFrame.getLeft());
        }
        if (result == 0) {
            result = Double.compare(lhsFrame.getLeft() + lhsFrame.getWidth(), rhsFrame.getLeft() + rhsFrame.getWidth());
        }
        return result;
    }

}
