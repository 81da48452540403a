package com.solrafen.norranex.draw.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.solrafen.norranex.draw.tools.interfaces.DrawTool;
import com.solrafen.norranex.draw.tools.interfaces.Revertable;
import com.solrafen.norranex.draw.tools.interfaces.SelectableTool;

import java.util.List;

/**
 * Picks the topmost visible item under the touch, then moves it with the finger and scales it
 * with the pinch. Kept in history as one step; undo puts the item back where it was.
 */
public class SelectionTool extends BaseTool implements Revertable {

    private final List<DrawTool> items;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SelectableTool selectedItem;
    /**
     * The item's transform when it was picked, and the one undo replaced.
     */
    private Matrix before;
    private Matrix after;
    private float dx;
    private float dy;
    private float scale = 1f;
    private Point lastPoint;
    private boolean reverted;

    public SelectionTool(List<DrawTool> items) {
        this.items = items;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f);
        framePaint.setColor(Color.GRAY);
        framePaint.setPathEffect(new DashPathEffect(new float[]{10f, 10f}, 0f));
    }

    public SelectableTool getSelectedItem() {
        return selectedItem;
    }

    @Override
    protected void onStart(Point start) {
        // One item is selected at a time; the newest item drawn on top wins.
        for (int i = items.size() - 1; i >= 0; i--) {
            DrawTool tool = items.get(i);
            if (tool instanceof SelectableTool) {
                SelectableTool item = (SelectableTool) tool;
                item.setSelected(false);
                if (selectedItem == null && !item.isHidden() && item.contains(start)) {
                    selectedItem = item;
                }
            }
        }
        if (selectedItem != null) {
            selectedItem.setSelected(true);
            before = selectedItem.getTransform();
        }
        lastPoint = new Point(start);
    }

    @Override
    protected void onProgress(List<Point> points) {
        Point last = points.get(points.size() - 1);
        dx += last.x - lastPoint.x;
        dy += last.y - lastPoint.y;
        lastPoint = new Point(last);
        apply();
    }

    /**
     * Scale of the pinch, relative to the item's size when it was picked.
     */
    public void setScale(float scale) {
        this.scale = scale;
        apply();
    }

    private void apply() {
        if (selectedItem == null) {
            return;
        }
        Matrix matrix = new Matrix(before);
        selectedItem.setTransform(matrix);
        RectF bounds = selectedItem.getBounds();
        matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
        matrix.postTranslate(dx, dy);
        selectedItem.setTransform(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (selectedItem != null && selectedItem.isSelected() && !selectedItem.isHidden()) {
            canvas.drawRect(selectedItem.getBounds(), framePaint);
        }
    }

    @Override
    public boolean shouldDraw() {
        return selectedItem != null;
    }

    /**
     * Only a pick that moved or scaled the item is a step.
     */
    @Override
    public boolean saveInHistory() {
        return selectedItem != null && (dx != 0 || dy != 0 || scale != 1f);
    }

    @Override
    public void undo() {
        if (selectedItem != null) {
            after = selectedItem.getTransform();
            selectedItem.setTransform(before);
        }
        reverted = true;
    }

    @Override
    public void redo() {
        if (selectedItem != null && after != null) {
            selectedItem.setTransform(after);
        }
        reverted = false;
    }

    @Override
    public boolean reverted() {
        return reverted;
    }
}
