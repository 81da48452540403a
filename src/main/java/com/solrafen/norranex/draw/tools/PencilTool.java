package com.solrafen.norranex.draw.tools;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import java.util.List;

/**
 * Free-hand stroke through every point of the move.
 */
public class PencilTool extends ShapeTool {

    private final Path path = new Path();
    private float lastX;
    private float lastY;

    @Override
    protected void onStart(Point start) {
        path.moveTo(start.x, start.y);
        // A tap alone leaves a dot.
        path.lineTo(start.x + 0.1f, start.y + 0.1f);
        lastX = start.x;
        lastY = start.y;
    }

    @Override
    protected void onProgress(List<Point> points) {
        for (Point p : points) {
            // Quadratic segments through the midpoints smooth the line between touch samples.
            path.quadTo(lastX, lastY, (lastX + p.x) / 2, (lastY + p.y) / 2);
            lastX = p.x;
            lastY = p.y;
        }
    }

    @Override
    public void stop() {
        path.lineTo(lastX, lastY);
        super.stop();
    }

    @Override
    protected void drawShape(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    protected RectF getShapeBounds() {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }
}
