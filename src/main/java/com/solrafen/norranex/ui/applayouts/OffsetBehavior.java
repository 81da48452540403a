/*
 * Sizes and places a CoordinatorLayout child in the space between an app bar above and a bottom
 * navigation bar below. onMeasureChild shrinks a match-parent or wrap-content child's height by
 * their measured heights. onLayoutChild fits the child between the app bar's bottom edge and the
 * bottom bar's height. With neither view present, both methods fall back to default handling.
 */
package com.solrafen.norranex.ui.applayouts;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.solrafen.norranex.ui.applayouts.BottomNavigationBar.BottomNavigationBar;

import java.util.List;

public class OffsetBehavior extends CoordinatorLayout.Behavior {

    /**
     * Scratch rectangles reused by each onLayoutChild call instead of allocating per pass; their
     * contents matter only within that call.
     */
    private final Rect tempRect1 = new Rect();
    private final Rect tempRect2 = new Rect();

    public OffsetBehavior() {
        super();
    }

    public OffsetBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * A gravity of 0 means none was set; it becomes top-start so the child sits at the start
     * corner of the available area.
     */
    private int resolveGravity(int gravity) {
        if (gravity == 0) {
            return Gravity.TOP | Gravity.START;
        }
        return gravity;
    }

    /**
     * Returns the first view in the list that is an instance of clazz, or null, which callers read
     * as that dependency being absent.
     */
    View findFirstDependency(List views, Class clazz) {
        for (Object o : views) {
            View view = (View) o;
            if (clazz.isInstance(view)) {
                return view;
            }
        }
        return null;
    }


    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Views of either type become dependencies, so CoordinatorLayout lays them out before this
        // child and lists them in getDependencies.
        return (dependency instanceof AppBarLayout) || (dependency instanceof BottomNavigationBar);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        final List dependencies = parent.getDependencies(child);
        final View appBarLayout = findFirstDependency(dependencies, AppBarLayout.class);
        final View bottomNavigationBar = findFirstDependency(dependencies,  BottomNavigationBar.class);

        if (appBarLayout == null && bottomNavigationBar == null) {
            parent.onLayoutChild(child, layoutDirection);
        } else {
            final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            final Rect available = tempRect1;
            // Uses the app bar's current bottom edge, so the child's top follows the bar wherever
            // it sits.
            int funnyMarginTop = appBarLayout == null ? 0 : appBarLayout.getBottom();
            int bottomBarHeight = bottomNavigationBar != null? bottomNavigationBar.getBottom() - bottomNavigationBar.getTop() : 0;
            // Example: a 1000px parent with no padding or margins, an app bar ending at 150 and a
            // 120px bottom bar gives available top 150 and bottom 880.
            available.set(
                    parent.getPaddingLeft() + lp.leftMargin,
                    funnyMarginTop + lp.topMargin,
                    parent.getWidth() - parent.getPaddingRight() - lp.rightMargin,
                    parent.getHeight() - bottomBarHeight - parent.getPaddingBottom() - lp.bottomMargin);
            final Rect out = tempRect2;
            // Places the measured child inside available by its gravity, resolving start and end
            // against layoutDirection.
            GravityCompat.apply(resolveGravity(lp.gravity), child.getMeasuredWidth(),
                      child.getMeasuredHeight(), available, out, layoutDirection);
            child.layout(out.left, out.top, out.right, out.bottom);
        }

        return true;
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final int childLpHeight = child.getLayoutParams().height;
        // Only stretchy heights are adjusted; a fixed height reaches the final return false.
        if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT || childLpHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            final List<View> dependencies = parent.getDependencies(child);
            final View appBarLayout = findFirstDependency(dependencies, AppBarLayout.class);
            final View bottomNavigationBar = findFirstDependency(dependencies, BottomNavigationBar.class);

            if (appBarLayout != null || bottomNavigationBar != null) {
                if ((appBarLayout != null && ViewCompat.getFitsSystemWindows(appBarLayout)) ||
                    (bottomNavigationBar != null && ViewCompat.getFitsSystemWindows(bottomNavigationBar))) {
                    // The child is made to fit system windows like its dependency. If the flag
                    // took effect, a layout is requested and this pass reports the child as
                    // measured, so it is measured again next pass.
                    if (!ViewCompat.getFitsSystemWindows(child)) {
                        ViewCompat.setFitsSystemWindows(child, true);
                        if (ViewCompat.getFitsSystemWindows(child)) {
                            child.requestLayout();
                            return true;
                        }
                    }
                }
                // Until a dependency has been laid out, this falls through to false and
                // CoordinatorLayout measures the child itself.
                if ((appBarLayout != null && ViewCompat.isLaidOut(appBarLayout)) ||
                    (bottomNavigationBar != null && ViewCompat.isLaidOut(bottomNavigationBar))) {
                    int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);
                    // A zero-size spec, such as an unspecified one, falls back to the parent's
                    // current height.
                    if (availableHeight == 0) {
                        availableHeight = parent.getHeight();
                    }
                    // Example: 1000 available, an app bar measuring 150 and a bottom bar measuring
                    // 120 give 730, used exactly for MATCH_PARENT and as an upper bound for
                    // WRAP_CONTENT.
                    int height = availableHeight -
                                 (appBarLayout != null? appBarLayout.getMeasuredHeight() : 0) -
                                 (bottomNavigationBar != null? bottomNavigationBar.getMeasuredHeight() : 0);
                    int heightMode;
                    switch (childLpHeight) {
                        case ViewGroup.LayoutParams.MATCH_PARENT:
                            heightMode = View.MeasureSpec.EXACTLY;
                            break;
                        default:
                            heightMode = View.MeasureSpec.AT_MOST;
                    }
                    parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed,
                              View.MeasureSpec.makeMeasureSpec(height, heightMode), heightUsed);
                    return true;
                }
            }
        }
        return false;
    }
}
