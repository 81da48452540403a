package com.solrafen.norranex.draw.tools;

import android.graphics.Canvas;

/**
 * Ellipse inscribed in the rectangle spanned by the move.
 */
public class EllipseTool extends TwoPointTool {

    @Override
    protected void drawShape(Canvas canvas) {
        canvas.drawOval(getShapeBounds(), paint);
    }
}
