package com.solrafen.norranex.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;

/**
 * The background of themed buttons and labels: a GradientDrawable that takes the theme's sizes as
 * they come scaled (a fractional stroke width, a whole corner radius) and can cast a drop shadow
 * to the bottom right. Its constant state keeps all of that, so copies made from it look the
 * same.
 */
public class SGradientDrawable extends GradientDrawable {

    private static final int SHADOW_COLOR = 0x40000000;

    private final Orientation orientation;
    private final int[] colors;
    private Integer color;
    private int gradientType = LINEAR_GRADIENT;
    private float gradientRadius;
    private int cornerRadius;
    private float strokeWidth;
    private int strokeColor;
    private int shadow;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect shapeBounds = new Rect();
    private boolean drawingShape;

    public SGradientDrawable() {
        this(Orientation.TOP_BOTTOM, null);
    }

    public SGradientDrawable(Orientation orientation, int[] colors) {
        super(orientation, colors);
        this.orientation = orientation;
        this.colors = colors;
        shadowPaint.setColor(SHADOW_COLOR);
    }

    @Override
    public void setColor(int argb) {
        super.setColor(argb);
        color = argb;
    }

    @Override
    public void setGradientType(int gradient) {
        super.setGradientType(gradient);
        gradientType = gradient;
    }

    @Override
    public void setGradientRadius(float gradientRadius) {
        super.setGradientRadius(gradientRadius);
        this.gradientRadius = gradientRadius;
    }

    public void setCornerRadius(int radius) {
        super.setCornerRadius(radius);
        cornerRadius = radius;
    }

    /**
     * The width is rounded to whole pixels, the least a stroke can take.
     */
    public void setStroke(float width, int color) {
        super.setStroke(Math.round(width), color);
        strokeWidth = width;
        strokeColor = color;
    }

    /**
     * Casts a shadow of the given size in pixels below and to the right of the shape, which
     * shrinks by as much to leave room for it. 0 for none.
     */
    public void setShadow(int shadow) {
        this.shadow = Math.max(shadow, 0);
        updateShapeBounds(getBounds());
        invalidateSelf();
    }

    private void updateShapeBounds(Rect r) {
        shapeBounds.set(r.left, r.top, r.right - shadow, r.bottom - shadow);
    }

    @Override
    protected void onBoundsChange(Rect r) {
        // Drawing the shape sets its smaller bounds for a moment; those are not the drawable's.
        if (!drawingShape) {
            updateShapeBounds(r);
        }
        super.onBoundsChange(r);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (shadow <= 0) {
            super.draw(canvas);
            return;
        }
        RectF shadowRect = new RectF(shapeBounds.left + shadow, shapeBounds.top + shadow,
                shapeBounds.right + shadow, shapeBounds.bottom + shadow);
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
        Rect full = copyBounds();
        drawingShape = true;
        setBounds(shapeBounds);
        super.draw(canvas);
        setBounds(full);
        drawingShape = false;
    }

    @Override
    public ConstantState getConstantState() {
        return new State();
    }

    private class State extends ConstantState {

        @NonNull
        @Override
        public Drawable newDrawable() {
            SGradientDrawable copy = new SGradientDrawable(orientation, colors == null ? null : colors.clone());
            if (color != null) {
                copy.setColor(color);
            }
            copy.setGradientType(gradientType);
            if (gradientType == RADIAL_GRADIENT) {
                copy.setGradientRadius(gradientRadius);
            }
            if (cornerRadius != 0) {
                copy.setCornerRadius(cornerRadius);
            }
            if (strokeWidth > 0) {
                copy.setStroke(strokeWidth, strokeColor);
            }
            copy.setShadow(shadow);
            return copy;
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
