package com.solrafen.norranex.ui.view.advanced.map;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The callout behind a map annotation: a rounded box with an arrow at its middle that points to
 * the pin, down when the annotation is above the pin, up when it is below. Its padding keeps the
 * content off the border and the arrow.
 */
public class MapAnnotationDrawable extends Drawable {

    /** The annotation is above its pin; the arrow points down. */
    public static final int ORIENTATION_DOWN = 0;
    /** The annotation is below its pin; the arrow points up. */
    public static final int ORIENTATION_UP = 1;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int arrowHeight;
    private final int cornerRadius;
    private final int padding;
    private int orientation = ORIENTATION_DOWN;
    private final Path path = new Path();

    public MapAnnotationDrawable(int fillColor, int borderColor, int borderWidth, int cornerRadius, int arrowHeight) {
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(borderColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(borderWidth);
        this.cornerRadius = cornerRadius;
        this.arrowHeight = arrowHeight;
        this.padding = borderWidth + cornerRadius / 2;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidateSelf();
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * The insets of the content for the current orientation.
     */
    public Rect getPadding() {
        Rect rect = new Rect(padding, padding, padding, padding);
        if (orientation == ORIENTATION_DOWN) {
            rect.bottom += arrowHeight;
        } else {
            rect.top += arrowHeight;
        }
        return rect;
    }

    @Override
    public boolean getPadding(Rect padding) {
        padding.set(getPadding());
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float inset = strokePaint.getStrokeWidth() / 2;
        RectF box = new RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        float middle = bounds.exactCenterX();
        path.reset();
        if (orientation == ORIENTATION_DOWN) {
            box.bottom -= arrowHeight;
            path.addRoundRect(box, cornerRadius, cornerRadius, Path.Direction.CW);
            path.moveTo(middle - arrowHeight, box.bottom);
            path.lineTo(middle, box.bottom + arrowHeight);
            path.lineTo(middle + arrowHeight, box.bottom);
        } else {
            box.top += arrowHeight;
            path.addRoundRect(box, cornerRadius, cornerRadius, Path.Direction.CW);
            path.moveTo(middle - arrowHeight, box.top);
            path.lineTo(middle, box.top - arrowHeight);
            path.lineTo(middle + arrowHeight, box.top);
        }
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
