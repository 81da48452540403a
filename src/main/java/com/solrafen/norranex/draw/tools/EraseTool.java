package com.solrafen.norranex.draw.tools;

import android.graphics.Canvas;
import android.graphics.Point;

import com.solrafen.norranex.draw.tools.interfaces.DrawTool;
import com.solrafen.norranex.draw.tools.interfaces.Revertable;
import com.solrafen.norranex.draw.tools.interfaces.SelectableTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Hides every visible item the move touches. It draws nothing itself; undo shows the items
 * again.
 */
public class EraseTool extends BaseTool implements Revertable {

    /**
     * The live (non-undone) history at the time the eraser was made. Read only while the eraser
     * is moving.
     */
    private final List<DrawTool> items;
    private final List<SelectableTool> hiddenItems = new ArrayList<>();
    private boolean reverted;

    public EraseTool(List<DrawTool> items) {
        this.items = items;
    }

    /**
     * Hides one item directly, as a delete of the selected item does.
     */
    public void hideItem(SelectableTool item) {
        if (!item.isHidden()) {
            item.setHidden(true);
            item.setSelected(false);
            hiddenItems.add(item);
        }
    }

    @Override
    protected void onStart(Point start) {
        eraseAt(start);
    }

    @Override
    protected void onProgress(List<Point> points) {
        for (Point p : points) {
            eraseAt(p);
        }
    }

    private void eraseAt(Point point) {
        for (DrawTool tool : items) {
            if (tool instanceof SelectableTool) {
                SelectableTool item = (SelectableTool) tool;
                if (!item.isHidden() && item.contains(point)) {
                    hideItem(item);
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public boolean shouldDraw() {
        return false;
    }

    /**
     * Only an eraser that hid something is worth an undo step.
     */
    @Override
    public boolean saveInHistory() {
        return !hiddenItems.isEmpty();
    }

    @Override
    public void undo() {
        for (SelectableTool item : hiddenItems) {
            item.setHidden(false);
        }
        reverted = true;
    }

    @Override
    public void redo() {
        for (SelectableTool item : hiddenItems) {
            item.setHidden(true);
        }
        reverted = false;
    }

    @Override
    public boolean reverted() {
        return reverted;
    }
}
