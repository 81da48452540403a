package com.solrafen.norranex.draw.tools;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;

/**
 * A line with an arrow head at the end point.
 */
public class ArrowTool extends TwoPointTool {

    /**
     * Half-angle of the head, in radians (30 degrees).
     */
    private static final double HEAD_ANGLE = Math.PI / 6;

    @Override
    protected void drawShape(Canvas canvas) {
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
        drawHead(canvas, startPoint, endPoint);
    }

    /**
     * Draws the two barbs of a head at {@code to}, pointing away from {@code from}. The barbs grow
     * with the stroke width.
     */
    protected void drawHead(Canvas canvas, Point from, Point to) {
        double angle = Math.atan2(to.y - from.y, to.x - from.x);
        float length = Math.max(20f, paint.getStrokeWidth() * 4);
        Path head = new Path();
        head.moveTo((float) (to.x - length * Math.cos(angle - HEAD_ANGLE)),
                (float) (to.y - length * Math.sin(angle - HEAD_ANGLE)));
        head.lineTo(to.x, to.y);
        head.lineTo((float) (to.x - length * Math.cos(angle + HEAD_ANGLE)),
                (float) (to.y - length * Math.sin(angle + HEAD_ANGLE)));
        canvas.drawPath(head, paint);
    }
}
