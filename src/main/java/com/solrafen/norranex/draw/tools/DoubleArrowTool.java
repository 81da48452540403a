package com.solrafen.norranex.draw.tools;

import android.graphics.Canvas;

/**
 * A line with arrow heads at both ends.
 */
public class DoubleArrowTool extends ArrowTool {

    @Override
    protected void drawShape(Canvas canvas) {
        super.drawShape(canvas);
        drawHead(canvas, endPoint, startPoint);
    }
}
