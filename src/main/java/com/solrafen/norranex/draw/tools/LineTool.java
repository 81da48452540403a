/*
 * Draws one straight stroke between the move's start and end points.
 */
package com.solrafen.norranex.draw.tools;

import android.graphics.Canvas;

public class LineTool extends TwoPointTool {

    @Override
    protected void drawShape(Canvas canvas) {
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
    }
}
