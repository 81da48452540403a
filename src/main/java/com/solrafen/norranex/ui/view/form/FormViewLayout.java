/*
 * ViewGroup that tracks one BaseFormViewLayout as its main view and one other child as an
 * additional view, stacking them vertically. Measuring uses the full width from the spec and adds
 * vertical padding to both children's heights including margins. Layout puts the additional view
 * above the main view, or pins it to the bottom edge when the position type is 1. Adding a second
 * non-main child throws IllegalArgumentException.
 */
package com.solrafen.norranex.ui.view.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FormViewLayout extends ViewGroup {

    /**
     * 0, the default, stacks the additional view on top; 1 pins it to the bottom. It is set
     * through setAdditionalViewPosition.
     */
    private int positionType = 0;
    private View mainView = null;
    private View additionalView = null;
   
    public FormViewLayout(Context context) {
        super(context);
    }

    private int getMeasuredHeightWithMargins(View child) {
        // Children must carry MarginLayoutParams for this cast, which the generateLayoutParams
        // overrides supply.
        MarginLayoutParams mlp = (MarginLayoutParams) child.getLayoutParams();

        return child.getMeasuredHeight() + mlp.topMargin + mlp.bottomMargin;
    }

    private void layoutView(View view, int x, int y, int width, int height) {
        MarginLayoutParams mlp = (MarginLayoutParams) view.getLayoutParams();

        // Only the left and top margins shift the view; the right and bottom margins count in
        // measuring but not here.
        int left = x + mlp.leftMargin;
        int top = y + mlp.topMargin;

        view.layout(left, top, left + width, top + height);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A later BaseFormViewLayout replaces the main view reference, while any second non-main
        // child is rejected.
        if (child instanceof BaseFormViewLayout) {
            mainView = child; 
        } else if (additionalView == null) {
            additionalView = child;
        } else {
            throw new IllegalArgumentException("Child view must be FormPresenterBase or View");
        }
        super.addView(child, index, params);
    }
    
    @Override
    protected MarginLayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public MarginLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = this.getPaddingLeft();
        int childTop = this.getPaddingTop();
       
        if (additionalView != null) {
            int childHeight = additionalView.getMeasuredHeight();
            int additionalTop;

            // position type 1 pins the additional view to the bottom, otherwise it sits above the main view
            if (1 == positionType) {
                // Example: a 1000px-tall view with 20px bottom padding and a 100px child gives top
                // 880. The main view then starts at the top padding, so the two can overlap.
                additionalTop = b - t - this.getPaddingBottom() - childHeight;
            } else {
                additionalTop = childTop;
                childTop += childHeight;
            }

            layoutView(additionalView, childLeft, additionalTop, additionalView.getMeasuredWidth(), childHeight);
        }
        
        if (mainView != null) {
            layoutView(mainView, childLeft, childTop, mainView.getMeasuredWidth(), mainView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int paddingWidth = this.getPaddingLeft() + this.getPaddingRight();
        int paddingHeight = this.getPaddingBottom() + this.getPaddingTop();

        int totalHeight = paddingHeight;
       
        if (additionalView != null) {
            // The height already used is passed on, so each child is measured with the padding and
            // the earlier child's height taken away from the available space.
            measureChildWithMargins(additionalView, widthMeasureSpec, paddingWidth, heightMeasureSpec, totalHeight);
            totalHeight += getMeasuredHeightWithMargins(additionalView) ;
        }
        
        if (mainView != null) {
            measureChildWithMargins(mainView, widthMeasureSpec, paddingWidth, heightMeasureSpec, totalHeight);
            totalHeight += getMeasuredHeightWithMargins(mainView);
        }
        
        // Width is the spec size whatever the spec mode is, and height is the sum built up above.
        setMeasuredDimension(width, totalHeight);
    }

    public void setAdditionalViewPosition(int positionType) {
        this.positionType = positionType;
    }
}
