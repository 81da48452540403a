package com.solrafen.norranex.draw.tools;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.solrafen.norranex.draw.tools.interfaces.HasColor;
import com.solrafen.norranex.draw.tools.interfaces.SelectableTool;
import com.solrafen.norranex.draw.tools.interfaces.StrokeWidth;

/**
 * A stroke drawn with the brush (colour and width) that can later be selected, moved, scaled and
 * erased. The shape is kept in the coordinates it was drawn in; moves and scales go to the
 * transform.
 */
public abstract class ShapeTool extends BaseTool implements SelectableTool, HasColor, StrokeWidth {

    /**
     * Extra distance, in pixels, within which a touch still hits a thin stroke.
     */
    private static final float TOUCH_SLOP = 16f;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix transform = new Matrix();
    private boolean selected;
    private boolean hidden;

    protected ShapeTool() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setDither(true);
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!shouldDraw()) {
            return;
        }
        canvas.save();
        canvas.concat(transform);
        drawShape(canvas);
        canvas.restore();
    }

    @Override
    public boolean shouldDraw() {
        return super.shouldDraw() && !hidden;
    }

    @Override
    public boolean contains(Point point) {
        Matrix inverse = new Matrix();
        if (!transform.invert(inverse)) {
            return false;
        }
        float[] p = {point.x, point.y};
        inverse.mapPoints(p);
        float slop = paint.getStrokeWidth() / 2 + TOUCH_SLOP;
        RectF bounds = new RectF(getShapeBounds());
        bounds.inset(-slop, -slop);
        return bounds.contains(p[0], p[1]);
    }

    @Override
    public RectF getBounds() {
        RectF bounds = new RectF(getShapeBounds());
        float half = paint.getStrokeWidth() / 2;
        bounds.inset(-half, -half);
        transform.mapRect(bounds);
        return bounds;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public Matrix getTransform() {
        return new Matrix(transform);
    }

    @Override
    public void setTransform(Matrix transform) {
        this.transform.set(transform);
    }

    protected abstract void drawShape(Canvas canvas);

    /**
     * Bounds of the shape as drawn, before the transform and without the stroke width.
     */
    protected abstract RectF getShapeBounds();
}
