package com.solrafen.norranex.draw.tools.interfaces;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;

/**
 * A drawn item that can be picked, moved, scaled and hidden (erased) after it is finished.
 */
public interface SelectableTool extends DrawTool {

    /**
     * Whether the point, in view coordinates, touches the item as it is drawn now.
     */
    boolean contains(Point point);

    /**
     * Bounds of the item as drawn, its transform applied.
     */
    RectF getBounds();

    boolean isSelected();

    void setSelected(boolean selected);

    boolean isHidden();

    void setHidden(boolean hidden);

    /**
     * A copy of the move/scale applied to the item.
     */
    Matrix getTransform();

    void setTransform(Matrix transform);
}
