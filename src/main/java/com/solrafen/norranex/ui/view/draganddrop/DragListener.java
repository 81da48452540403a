package com.solrafen.norranex.ui.view.draganddrop;

import android.view.View;
import android.widget.ListView;

/**
 * Follows a row drag: its start and end (with the row being dragged) and each move.
 */
public interface DragListener {
    void onStartDrag(View itemView);

    void onDrag(int x, int y, ListView listView);

    void onStopDrag(View itemView);
}
