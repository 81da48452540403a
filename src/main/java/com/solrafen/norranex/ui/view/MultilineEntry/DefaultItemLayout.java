/*
 * Splits a row's children into two groups. Side children (the remove_action view and any
 * ImageView) keep their natural size. All other children share the width left between the sides
 * and are stacked top to bottom. onMeasure and onLayout use the same isSide test. The row takes
 * the height of the taller group plus padding, never below its suggested minimum height.
 */
package com.solrafen.norranex.ui.view.MultilineEntry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norranex.forms.R;

/**
 * Row layout of a multiline entry (root of item_default_view): picture views on the left, text
 * views stacked in the middle, the remove action on the right, each group centred vertically.
 */
public class DefaultItemLayout extends ViewGroup {

    public DefaultItemLayout(Context context) {
        super(context);
    }

    public DefaultItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isSide(View child) {
        return child.getId() == R.id.remove_action || child instanceof ImageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row always takes the width from the spec, whatever its mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int sideWidth = 0;
        int sideHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || !isSide(child)) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            sideWidth += child.getMeasuredWidth();
            sideHeight = Math.max(sideHeight, child.getMeasuredHeight());
        }
        // Side widths are subtracted before the text is measured. For example, width 400, side
        // children of 60 and 40, and padding of 16 on each side leave 268 for text. The result is
        // never negative.
        int textWidth = Math.max(0, width - sideWidth - getPaddingLeft() - getPaddingRight());
        int textHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || isSide(child)) {
                continue;
            }
            // Text children get exactly that width and unlimited height, so long text wraps into a
            // taller view instead of being cut.
            child.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            textHeight += child.getMeasuredHeight();
        }
        // For example, an icon 48 high next to two text views of 20 each gives max(48, 40) = 48,
        // plus padding.
        int height = Math.max(sideHeight, textHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int textHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each side child is centred vertically on its own.
            int top = (height - child.getMeasuredHeight()) / 2;
            // The id test runs before the ImageView test, so a remove_action that is an ImageView
            // goes to the right edge, not the left.
            if (child.getId() == R.id.remove_action) {
                child.layout(right - child.getMeasuredWidth(), top, right, top + child.getMeasuredHeight());
                right -= child.getMeasuredWidth();
            } else if (child instanceof ImageView) {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                left += child.getMeasuredWidth();
            } else {
                textHeight += child.getMeasuredHeight();
            }
        }
        // The text views are centred as one block, starting at the left edge where the last
        // left-side image ended.
        int top = (height - textHeight) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || isSide(child)) {
                continue;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
    }
}
