package com.solrafen.norranex.draw.tools;

import android.graphics.Point;
import android.graphics.RectF;

import java.util.List;

/**
 * A shape spanned between the touch-down point and the latest point of the move (line, rectangle,
 * ellipse, arrows).
 */
public abstract class TwoPointTool extends ShapeTool {

    protected final Point startPoint = new Point();
    protected final Point endPoint = new Point();

    @Override
    protected void onStart(Point start) {
        startPoint.set(start.x, start.y);
        endPoint.set(start.x, start.y);
    }

    @Override
    protected void onProgress(List<Point> points) {
        Point last = points.get(points.size() - 1);
        endPoint.set(last.x, last.y);
    }

    /**
     * A tap without a move leaves nothing to keep.
     */
    @Override
    public boolean saveInHistory() {
        return super.saveInHistory() && !startPoint.equals(endPoint.x, endPoint.y);
    }

    @Override
    protected RectF getShapeBounds() {
        return new RectF(Math.min(startPoint.x, endPoint.x), Math.min(startPoint.y, endPoint.y),
                Math.max(startPoint.x, endPoint.x), Math.max(startPoint.y, endPoint.y));
    }
}
