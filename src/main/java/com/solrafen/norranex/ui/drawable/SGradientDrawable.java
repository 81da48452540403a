package com.solrafen.norranex.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

/**
 * A GradientDrawable for themed buttons and labels that also takes a fractional stroke width and
 * can cast a drop shadow: with a shadow of n px the shape is drawn n px smaller and a translucent
 * copy of its outline shows n px below and to the right of it.
 */
public class SGradientDrawable extends GradientDrawable {

    private static final int SHADOW_COLOR = 0x40000000;

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cornerRadius = 0;
    private int shadow = 0;

    public SGradientDrawable() {
        super();
        shadowPaint.setColor(SHADOW_COLOR);
    }

    public SGradientDrawable(Orientation orientation, int[] colors) {
        super(orientation, colors);
        shadowPaint.setColor(SHADOW_COLOR);
    }

    @Override
    public void setCornerRadius(float radius) {
        super.setCornerRadius(radius);
        this.cornerRadius = radius;
    }

    /**
     * The width is rounded up to whole pixels, so a thin border at a small scale stays visible.
     */
    public void setStroke(float width, int color) {
        setStroke((int) Math.ceil(width), color);
    }

    public void setShadow(int shadow) {
        this.shadow = Math.max(0, shadow);
        invalidateSelf();
    }

    public int getShadow() {
        return shadow;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (shadow <= 0 || bounds.width() <= shadow || bounds.height() <= shadow) {
            super.draw(canvas);
            return;
        }
        RectF shadowRect = new RectF(bounds.left + shadow, bounds.top + shadow, bounds.right, bounds.bottom);
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);

        int save = canvas.save();
        float sx = (bounds.width() - shadow) / (float) bounds.width();
        float sy = (bounds.height() - shadow) / (float) bounds.height();
        canvas.scale(sx, sy, bounds.left, bounds.top);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
