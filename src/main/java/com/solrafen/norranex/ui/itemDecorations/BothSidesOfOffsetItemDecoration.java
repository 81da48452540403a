package com.solrafen.norranex.ui.itemDecorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the items of a list (of spanCount items across) so that every gap, between two items and
 * between an item and the list's edge, is offset pixels wide: each item gets half the offset on
 * both sides, and the items at the edges the whole offset on their outer side.
 */
public class BothSidesOfOffsetItemDecoration extends RecyclerView.ItemDecoration {

    private final int offset;
    private final int spanCount;

    public BothSidesOfOffsetItemDecoration(int offset, int spanCount) {
        this.offset = offset;
        this.spanCount = Math.max(1, spanCount);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        int half = offset / 2;
        // Along the list: the first and the last line of items touch its edges.
        int lineStart = position < spanCount ? offset : half;
        int lineEnd = position >= count - ((count - 1) % spanCount + 1) ? offset : half;
        // Across the list: the first and the last item of a line touch its sides.
        int span = position % spanCount;
        int sideStart = span == 0 ? offset : half;
        int sideEnd = span == spanCount - 1 ? offset : half;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean horizontal = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL;
        if (horizontal) {
            outRect.set(lineStart, sideStart, lineEnd, sideEnd);
        } else {
            outRect.set(sideStart, lineStart, sideEnd, lineEnd);
        }
    }
}
