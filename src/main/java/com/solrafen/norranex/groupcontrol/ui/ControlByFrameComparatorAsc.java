/*
 * Orders controls by frame position: top edge first, then left edge, then right edge. Controls
 * without a frame sort before framed ones.
 */
package com.solrafen.norranex.groupcontrol.ui;

import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.NorranexFrame;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ControlByFrameComparatorAsc implements Comparator<Control> {
    @Override
    public int compare(final Control o1, final Control o2) {
        final NorranexFrame frame1 = o1 != null ? o1.getFrame() : null;
        final NorranexFrame frame2 = o2 != null ? o2.getFrame() : null;
        // A null control and a null frame both count as missing. Two missing frames compare equal,
        // and a missing one sorts first.
        if (frame1 == null) {
            return frame2 == null ? 0 : -1;
        }
        if (frame2 == null) {
            return 1;
        }
        final int compareTop = ComparisonsKt.compareValues(frame1.getTop(), frame2.getTop());
        if (compareTop != 0) {
            return compareTop;
        }
        final int compareLeft = ComparisonsKt.compareValues(frame1.getLeft(), frame2.getLeft());
        if (compareLeft != 0) {
            return compareLeft;
        }
        // When top and left are equal, the right edge (left plus width) decides. For example, left
        // 10 with width 30 gives 40 and sorts before left 10 with width 50.
        return ComparisonsKt.compareValues(
                frame1.getLeft() + frame1.getWidth(),
                frame2.getLeft() + frame2.getWidth()
        );
    }
}
