/*
 * Outlines the rectangle spanned by the move's start and end points.
 */
package com.solrafen.norranex.draw.tools;

import android.graphics.Canvas;

public class RectangleTool extends TwoPointTool {

    @Override
    protected void drawShape(Canvas canvas) {
        canvas.drawRect(getShapeBounds(), paint);
    }
}
