/*
 * Centres the wrapped drawable by recomputing its bounds whenever this drawable's bounds change,
 * then simply draws it there. The constructor makes this drawable the wrapped one's callback, so
 * its redraw and animation-scheduling requests are passed on to whatever hosts this drawable.
 * Every other Drawable call is forwarded unchanged.
 */
package com.solrafen.norranex.imageloader;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shows a drawable at a fixed size, centred in whatever bounds it gets, and reports that size as
 * its intrinsic size. State, tint, alpha and colour filter go to the wrapped drawable.
 */
public class FixedSizeDrawable extends Drawable implements Drawable.Callback {
    private final Drawable drawable;
    private final int width;
    private final int height;

    public FixedSizeDrawable(Drawable drawable, int width, int height) {
        this.drawable = drawable;
        this.width = width;
        this.height = height;
        // Without this callback, the wrapped drawable's invalidations would not reach this
        // drawable's own host, so animated or reloaded content would not be redrawn.
        drawable.setCallback(this);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // For example, bounds 0..100 wide with width 40 give left 30 and right 70. Bounds smaller
        // than the fixed size give a negative offset, so the image overflows evenly on both sides.
        int left = bounds.left + (bounds.width() - width) / 2;
        int top = bounds.top + (bounds.height() - height) / 2;
        drawable.setBounds(left, top, left + width, top + height);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public boolean isStateful() {
        return drawable.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // The wrapped drawable's result tells the framework whether the appearance changed and a
        // redraw is needed.
        return drawable.setState(state);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public void setTintList(@Nullable ColorStateList tint) {
        drawable.setTintList(tint);
    }

    @Override
    public void setTintMode(@Nullable PorterDuff.Mode tintMode) {
        drawable.setTintMode(tintMode);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        // Requests from the wrapped drawable are reported as this drawable's own, because the host
        // only knows this one.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        unscheduleSelf(what);
    }
}
