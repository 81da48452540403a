/*
 * Places children at absolute pixel positions taken from scaled frames, then shifts them
 * vertically so that content-sized and hidden controls push or pull the controls after them. Each
 * onMeasure clears the per-control offsets and sorts the child list. It then sizes every child by
 * its sizeSpec and turns height growth into offsets for later children. When movable controls
 * exist, it also rebuilds the overlap maps and closes gaps left by GONE movable controls. The
 * summed offsets go into each params.y, which onLayout uses along with padding.
 */
package com.solrafen.norranex.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.solrafen.norranex.config.controls.NorranexFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;

class ExpandableAbsoluteLayout extends ViewGroup
{
    /**
     * Zero-size frame at the origin, used for default params, for fill-all children and when no
     * scaled frame can be obtained.
     */
    private static final NorranexFrame DEFAULT_NORRANEX_FRAME = new NorranexFrame(0, 0, 0, 0);
    /**
     * Orders the view list before each measure pass and also orders moveControlSet, so hidden
     * movable controls are processed in that order.
     */
    private static NorranexViewComparatorAsc sComparator = new NorranexViewComparatorAsc();
    /**
     * Shared by all instances; adjustForIntersecting gives it the current offset map just before
     * each sort.
     */
    private static NorranexViewComparatorDesc comparatorDesc = new NorranexViewComparatorDesc();
    /**
     * Height cap for sizeSpec -4 children; init replaces it with the screen height.
     */
    private int maxFrameSize = 2960;
    /**
     * Growth threshold of 3dp in pixels: a height change within this many pixels does not shift
     * later views.
     */
    private int deltaPx;
    /**
     * Maps controlId to the accumulated vertical shift in pixels, stored as Double; cleared at the
     * start of each onMeasure.
     */
    private HashMap moveOffsets = new HashMap();
    /**
     * Children added with moveControl true; only these can collapse their space when GONE.
     */
    private Set moveControlSet = new TreeSet(sComparator);
    /**
     * All children, in the order used to pass offsets on; re-sorted on every measure.
     */
    private List views = new ArrayList();
    /**
     * Per controlId, overlapping views that are neither contained children nor containing parents;
     * the three maps are rebuilt only when moveControlSet is not empty.
     */
    private HashMap intersect = new HashMap();
    /**
     * Per controlId, views it fully contains both vertically and horizontally.
     */
    private HashMap childViews = new HashMap();
    /**
     * Per controlId, views that fully contain it.
     */
    private HashMap parentViews = new HashMap();

    public ExpandableAbsoluteLayout(Context context)
    {
        super(context);

        init();
    }

    private void init()
    {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        maxFrameSize = dm.heightPixels;
        // applyDimension returns a float and the cast truncates, so 3dp at density 2.625 (7.875px)
        // becomes 7.
        deltaPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
    }

    @Override
    public void addView(View child, int index, LayoutParams params)
    {
        // Only ExpandableLayoutParams are accepted, and the child is recorded in views before the
        // superclass adds it. The custom addView overloads go through addViewInLayout instead,
        // which does not reach this method, so they add to views themselves.
        if (params instanceof ExpandableLayoutParams)
            views.add(child);
        else
            throw new IllegalArgumentException("ExpandableLayoutParams is wrong");
        super.addView(child, index, params);
    }

    @Override
    public void onViewRemoved(View child)
    {
        // Keeps the offset list and the movable set in step with the actual children, whichever
        // way a child is removed.
        super.onViewRemoved(child);
        views.remove(child);
        moveControlSet.remove(child);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p)
    {
        return p instanceof ExpandableLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams()
    {
        // MATCH_PARENT is -1, so as a sizeSpec it takes the default fixed-frame branch of
        // initLayoutParams, not the -2 fill branch.
        return new ExpandableLayoutParams(LayoutParams.MATCH_PARENT, DEFAULT_NORRANEX_FRAME, "");
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams params)
    {
        // Copies only width and height; sizeSpec stays -1, both frames stay the zero frame and
        // controlId stays null.
        return new ExpandableLayoutParams(params);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View view = getChildAt(index);
            // x and y are the positions computed in onMeasure without padding; padding is added
            // here.
            if (view.getVisibility() != GONE) {
                ExpandableLayoutParams params=(ExpandableLayoutParams)view.getLayoutParams();
                int left = getPaddingLeft() + params.x;
                int top = getPaddingTop() + params.y;
                view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
            } else {
                // GONE children get an empty rectangle, so no stale bounds remain.
                view.layout(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Offsets must start from zero on each pass, because the adjust steps add to existing
        // values rather than replacing them.
        moveOffsets.clear();
        // The adjust steps walk this order, and later entries receive the shifts of earlier ones.
        Collections.sort(views, sComparator);
        initLayoutParams(widthMeasureSpec, heightMeasureSpec);
        // Runs before the overlap checks, so those checks see tops already shifted by expanded
        // controls.
        adjustForExpanded();
        if(!moveControlSet.isEmpty()){
            intersect.clear();
            childViews.clear();
            parentViews.clear();
            buildIntersectViewsMap();
            adjustForHidden();
        }
        // Writes the final offset-adjusted tops into params.y. measureChildren then measures each
        // child against the params.width and params.height set earlier in this pass.
        setLayoutParams();
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = 0;
        int maxHeight = 0;
        //Получаем ширину и высоту самой большой дочки, чтобы установить их для Parent View
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View view = getChildAt(index);
            if (view.getVisibility() != GONE) {
                ExpandableLayoutParams params=(ExpandableLayoutParams)view.getLayoutParams();
                int childRight = params.x + view.getMeasuredWidth();
                int childBottom = params.y + view.getMeasuredHeight();
                maxWidth = Math.max(maxWidth, childRight);
                maxHeight = Math.max(maxHeight, childBottom);
            }
        }

        // Size is the furthest right and bottom child edge plus padding; GONE children are left
        // out.
        maxWidth += getPaddingLeft() + getPaddingRight();

        // The += inside max adds vertical padding first, and the suggested minimum height is
        // applied afterwards.
        maxHeight = Math.max( maxHeight += getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight() );

        setMeasuredDimensionRaw(Math.max(maxWidth,getSuggestedMinimumWidth()), widthMeasureSpec, Math.max(maxHeight, getSuggestedMinimumHeight() ), heightMeasureSpec);
    }

    protected void setMeasuredDimensionRaw(int width, int widthMeasureSpec, int height, int heightMeasureSpec)
    {
        // A child state of 0 merges no MEASURED_STATE_TOO_SMALL from the children, so only the
        // parent specs can clip the content size.
        width = resolveSizeAndState(width, widthMeasureSpec, 0);
        height = resolveSizeAndState(height, heightMeasureSpec, 0);
        setMeasuredDimension(width, height);
    }

    private void initLayoutParams(int widthMeasureSpec, int heightMeasureSpec){
        // Each child first gets scaledFrame from its original frame; the chosen branch then sets
        // width, height, x and y from it.
        for (View view : (List<View>) views) {
            ExpandableLayoutParams layoutParams = (ExpandableLayoutParams) view.getLayoutParams();
            NorranexFrame originalFrame = layoutParams.originalFrame;

            //scaledFrame - нужен для Shif'та перемещаемых контролов
            NorranexFrame scaledFrame = getScaledFrame(originalFrame);

            int sizeSpec = layoutParams.sizeSpec;
            int spec;
            switch (sizeSpec) {
                // -2 fills the whole parent, using the parent's own specs.
                case -2:
                    measureToFillAll(view, layoutParams, widthMeasureSpec, heightMeasureSpec);
                    break;
                // -4 uses content height, at least the scaled frame height and at most
                // maxFrameSize.
                case -4:
                    spec = MeasureSpec.makeMeasureSpec(maxFrameSize, MeasureSpec.AT_MOST);
                    view.setMinimumHeight((int) scaledFrame.getHeight());
                    measureHeight(view, layoutParams, scaledFrame, spec);
                    break;
                // -3 uses content height with no limit: the UNSPECIFIED mode constant is 0, so as
                // a spec it has size 0 and no limit.
                case -3:
                    spec = MeasureSpec.UNSPECIFIED;
                    measureHeight(view, layoutParams, scaledFrame, spec);
                    break;
                // Any other value, including -1, uses the scaled frame as a fixed size.
                default:
                    measureToDef(layoutParams, scaledFrame);
                    break;
            }
        }
    }

    private void measureToDef(ExpandableLayoutParams params, NorranexFrame scaledFrame) {
        params.scaledFrame = scaledFrame;
        // Values are rounded to the nearest pixel; for example, a scaled height of 120.5 becomes
        // 121.
        params.height = (int) Math.round(params.scaledFrame.getHeight());
        params.width = (int) Math.round(params.scaledFrame.getWidth());
        params.y = (int) Math.round(params.scaledFrame.getTop());
        params.x = (int) Math.round(params.scaledFrame.getLeft());
    }

    private void measureHeight(View view, ExpandableLayoutParams params, NorranexFrame scaledFrame, int heightSpec){
        params.scaledFrame = scaledFrame;
        int width = (int) Math.round(params.scaledFrame.getWidth());
        // Width is fixed at the scaled frame width, so only the height follows content.
        // params.height gets the measured result, which adjustForExpanded compares with the frame
        // height.
        int measureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        view.measure(measureSpec, heightSpec);
        params.height = view.getMeasuredHeight();
        params.width = width;
        params.y = (int) Math.round(params.scaledFrame.getTop());
        params.x = (int) Math.round(params.scaledFrame.getLeft());
    }

    private void measureToFillAll(View view, ExpandableLayoutParams params, int widthMeasureSpec, int heightMeasureSpec){
        // The zero frame gives this child a frame height of 0. Any measured height above deltaPx
        // therefore counts as growth in adjustForExpanded and shifts the views after it.
        params.scaledFrame = DEFAULT_NORRANEX_FRAME;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        // Measured with the parent's own specs, so the measured size is then stored as fixed
        // pixels.
        view.measure(widthMeasureSpec, heightMeasureSpec);
        params.height = view.getMeasuredHeight();
        params.width = view.getMeasuredWidth();
        params.x = 0;
        params.y = 0;
    }

    /*
    Просматриваем контролы, которых трогал Expand
    находим все контролы которые ниже границ,
    Для них считаем смещение
     */
    private void adjustForExpanded(){
        // Running sum of the height changes of earlier visible views. Each view's offset is stored
        // before its own change is added, so a view never shifts itself. Example: A with frame
        // height 100 measured at 160 adds 60, so every later view moves down 60; with deltaPx 7, a
        // change of 2px is ignored.
        double moveWithScroll = 0;
        for (int index = 0; index < views.size(); index++) {
            View view = (View) views.get(index);
            ExpandableLayoutParams params = (ExpandableLayoutParams) view.getLayoutParams();
            // The stored offset is normally 0 here because the map was just cleared; it is
            // non-zero only if an earlier view shares this controlId.
            double moveOffset = getMoveOffset(params.getControlId()) + moveWithScroll;

            moveOffsets.put(params.getControlId(), moveOffset);
            if(view.getVisibility() != GONE){
                // Negative when the content is shorter than its frame, which pulls later views up.
                double offset = params.height - params.scaledFrame.getHeight();
                if(Math.abs(offset) > deltaPx){
                    moveWithScroll+=offset;
                }
            }
        }
    }

    private void adjustForHidden() {
        // Each call adds to moveOffsets, so later hidden controls see positions already moved by
        // earlier ones.
        for (View view : (Set<View>) moveControlSet) {
            if(view.getVisibility() == View.GONE){
                adjustRelatedFor(view);
            }
        }
    }

    /*
    Для скрытого элемента получаем все пересекающие его элементы, при этом пересекаться могут истиной, в этом случае
    пересчет провоиться относительно самых дальних,
    случай когда частное пересечение двигаем самые ближние, так как пока что два таких контрол перекроют друг друга
     */

    private void adjustRelatedFor(View view) {
        ExpandableLayoutParams layoutParams = (ExpandableLayoutParams) view.getLayoutParams();
        // The nearest visible container limits which views may move: with one, only the views it
        // contains shift; with none, the whole list does.
        View parentView = getParentView(layoutParams.controlId);
        List childView = getChildViewsCommonParent(parentView);
        // Relies on buildIntersectViewsMap having run in this pass, since that step fills an entry
        // for every view in views.
        List intersectView = (List) intersect.get(layoutParams.controlId);
        if (!intersectView.isEmpty()) {
            adjustForIntersecting(childView, view, intersectView);
        } else {
            moveUpNext(childView, view);
        }
    }

    /*
    Строит список пересекающихся контролов, определяет тип их пересечения
     */

    private void buildIntersectViewsMap() {
        // Compares every pair of views. All tests use scaled frame heights plus the current
        // offsets, not measured heights.
        int nViews = views.size();
        for (int i = 0; i < nViews; i++) {
            View view = (View) views.get(i);
            ExpandableLayoutParams params = (ExpandableLayoutParams) view.getLayoutParams();
            List<View> intersectView = new LinkedList<>();
            List<View> childView = new LinkedList<>();
            List<View> parentView = new LinkedList<>();
            for (int j = 0; j < nViews; j++) {
                View item = (View) views.get(j);
                if (i != j) {
                    ExpandableLayoutParams itemParams = (ExpandableLayoutParams) item.getLayoutParams();
                    TypeIntersect typeIntersect = getIntersectByHeight(params, itemParams);
                    switch (typeIntersect) {
                        case FULLY: {
                            // FULLY means this view vertically contains item. If it also contains
                            // item horizontally, item becomes its child; otherwise item falls
                            // through to the overlap list.
                            boolean areInsideByWidth = isAreInsideByWidth(params, itemParams);
                            if(areInsideByWidth){
                                childView.add(item);
                                continue;
                            }
                            break;
                        }
                        case PART:{
                            // The arguments are reversed here: item is a parent only when it
                            // contains this view both horizontally and vertically. Any other
                            // partial overlap goes to the overlap list.
                            boolean areInsideByWidth = isAreInsideByWidth(itemParams, params);
                            if(areInsideByWidth){
                                TypeIntersect insideByWidth = getIntersectByHeight(itemParams, params);
                                if(TypeIntersect.FULLY.equals(insideByWidth)){
                                    parentView.add(item);
                                    continue;
                                }
                            }
                            break;
                        }
                        // Views that do not overlap are left out of all three lists.
                        case NOT:
                            continue;
                    }
                    intersectView.add(item);
                }
            }

            intersect.put(params.getControlId(), intersectView);
            childViews.put(params.getControlId(), childView);
            parentViews.put(params.getControlId(), parentView);
        }
    }

    /*
    присоединяет всех hidden детей
     */
    private List getChildViewsCommonParent(View parentView) {
        List views = new ArrayList();
        // Returns a copy of the parent's child list, or of all views when there is no visible
        // parent. Both keep the sorted order, because the child lists are built by walking views
        // in order.
        Object o = parentView != null ? childViews.get(((ExpandableLayoutParams) parentView.getLayoutParams()).controlId) : this.views;
        views.addAll((List) o);
        return views;
    }

    private boolean isAreInsideByWidth(ExpandableLayoutParams params1, ExpandableLayoutParams params2) {
        if(params1 == null || params2 == null) {
            return false;
        }
        // The check is inclusive: params1's horizontal span must cover params2's, and equal edges
        // still count as inside.
        NorranexFrame frame1 = getFrame(params1);
        NorranexFrame frame2 = getFrame(params2);
        double left1 = getViewLeft(frame1);
        double right1 = getViewRight(frame1);

        double left2 = getViewLeft(frame2);
        double right2 = getViewRight(frame2);
        return left1 <= left2 && right2 <= right1;
    }


    /*
    определение типа пересечения контролов
    NOT - не пересекаются
    FULLY - первый включает второй
    PART - между ними имеется пересечение
     */
    private TypeIntersect getIntersectByHeight(ExpandableLayoutParams params1, ExpandableLayoutParams params2) {
        if (params1 == null || params2 == null) {
            return TypeIntersect.NOT;
        }

        double top1 = getViewTop(params1);
        double bottom1 = getViewBottomFrame(params1);

        double top2 = getViewTop(params2);
        double bottom2 = getViewBottomFrame(params2);

        // Equal tops go to the else branch, so two views starting at the same top are PART, never
        // FULLY. Example: tops 100 and 140 with bottoms 200 and 180 give FULLY; a second bottom of
        // 220 gives PART; a second top of 210 gives NOT.
        if (top1 < top2) {
            if (bottom2 <= bottom1) {
                return TypeIntersect.FULLY;
            } else if (top2 <= bottom1) {
                return TypeIntersect.PART;
            } else {
                return TypeIntersect.NOT;
            }
        } else {
            if (top1 <= bottom2) {
                return TypeIntersect.PART;
            } else {
                return TypeIntersect.NOT;
            }
        }
    }

    private View getFirstViewIntersectingTop(List views, View view) {
        // Returns the first item, in list order, whose top lies within view's frame span, so the
        // list order decides which item is picked.
        for (View item : (List<View>) views) {
            boolean intersectByTop = isIntersectByTop(view, item);
            if (intersectByTop) {
                return item;
            }
        }
        return null;
    }

    private View getFirstViewIntersectingBottom(List views, View view) {
        // Same search, but for an item whose bottom lies within view's frame span;
        // adjustForIntersecting passes the descending-sorted list here.
        for (View item : (List<View>) views) {
            boolean intersectByBottom = isIntersectByBottom(view, item);
            if (intersectByBottom) {
                return item;
            }
        }
        return null;
    }

    /*
    Двигаем всех кто дальше самого противоредчащего
     */
    private void adjustForIntersecting(List views, View view, List intersectViews) {
        //фильтруем Views, в которых видимы и есть ниже тех, на которые повесили hidden
        int index = views.indexOf(view);
        // Keeps overlapping views that are in the same scope, except GONE ones that come before
        // the hidden view in it.
        List<View> intersect = new LinkedList<>();
        for (Object aView : intersectViews) {
            View intersectView = (View) aView;
            if (!views.contains(intersectView)) {
                continue;
            }
            if (intersectView.getVisibility() == GONE && index > views.indexOf(intersectView)) {
                continue;
            }
            intersect.add(intersectView);
        }

        // With nothing left to align to, falls back to closing the gap against the next view in
        // the scope.
        if (intersect.isEmpty()) {
            moveUpNext(views, view);
            return;
        }
        // The static comparator reads this layout's current offsets, so they must be set before
        // sorting.
        comparatorDesc.setMoveOffsets(moveOffsets);

        // A single-element list needs no copy or sort; otherwise a copy is sorted, so intersect
        // keeps its scope order for the top search.
        List<View> intersectDesc = intersect.size() == 1 ? intersect :
                new LinkedList<>(intersect);
        if (intersectDesc.size() > 1) {
            Collections.sort(intersectDesc, comparatorDesc);
        }
        View firstViewIntersectingTop = getFirstViewIntersectingTop(intersect, view);
        View firstViewIntersectingBottom = getFirstViewIntersectingBottom(intersectDesc, view);
        if (firstViewIntersectingTop == null && firstViewIntersectingBottom == null) {
            return;
        }
        ExpandableLayoutParams layoutParams = (ExpandableLayoutParams) view.getLayoutParams();
        ExpandableLayoutParams intersectingParamsTop = firstViewIntersectingTop != null ? (ExpandableLayoutParams) firstViewIntersectingTop.getLayoutParams() : null;
        ExpandableLayoutParams intersectingParamsBottom = firstViewIntersectingBottom != null ? (ExpandableLayoutParams) firstViewIntersectingBottom.getLayoutParams() : null;
        //получаем смещение для Top/Bottom
        double offsetForTopView = getOffsetForTopView(layoutParams, intersectingParamsTop);
        // The top offset pulls views up to the hidden view's top. The bottom offset is negative
        // only when the bottom-overlapping view ends above the hidden view's measured bottom.
        // Example: hidden top 100 and bottom 150, a top overlapper at 130 and a bottom overlapper
        // ending at 140 give -30 and -10.
        double offsetForBottomView = getOffsetForBottomView(layoutParams, intersectingParamsBottom);
        if(offsetForTopView == 0 && offsetForBottomView == 0){
            return;
        }


        // Shifting starts at the top-overlapping view, or just after the hidden view when there is
        // none.
        if(firstViewIntersectingTop !=  null){
            index = views.indexOf(firstViewIntersectingTop);
        }else{
            index = views.indexOf(view) + 1;
        }

        // This is -1 when there is no bottom overlapper, which makes skip true from the start.
        int indexIntersectBottom = views.indexOf(firstViewIntersectingBottom);

        // When skip is true, the bottom offset is applied as well. It is true from the start when
        // the bottom overlapper lies before the starting index; otherwise it applies only to views
        // after that overlapper.
        boolean skip = false;
        if(indexIntersectBottom < index){
            skip = true;
        }

        for (int size = views.size(); index < size; index++) {
            View item = (View) views.get(index);
            ExpandableLayoutParams paramsItem = (ExpandableLayoutParams) item.getLayoutParams();
            String controlId = paramsItem.getControlId();
            double offset;
            if(skip){
                offset = offsetForTopView + offsetForBottomView;
            }else{
                offset = offsetForTopView;
            }
            // Set after the offset is chosen, so the bottom overlapper itself gets only the top
            // offset. With -30 and -10, views up to and including it move up 30, and views after
            // it move up 40.
            if(item.equals(firstViewIntersectingBottom)){
                skip = true;
            }
            // Adds to the offset already stored, so shifts from earlier steps are kept.
            offset = offset + getMoveOffset(controlId);
            moveOffsets.put(controlId, offset);
        }
    }

    private void moveUpNext(List views, View view) {
        // Closes the gap left by a hidden view with no overlaps, using the distance from its top
        // to the next view's top. Example: hidden top 200 and next top 260 move every later view
        // in the list up 60; if the next view starts at or above 200, nothing moves.
        View nextView = getNextView(views, view);
        ExpandableLayoutParams viewparams = view != null ? (ExpandableLayoutParams) view.getLayoutParams() : null;
        ExpandableLayoutParams paramsNext = nextView != null ? (ExpandableLayoutParams) nextView.getLayoutParams() : null;
        double offsetForTopView = getOffsetForTopView(viewparams, paramsNext);
        if (offsetForTopView == 0){
            return;
        }
        int viewIndex = views.indexOf(view);
        for (int i = viewIndex + 1; i < views.size(); i++) {
            View item = (View) views.get(i);
            ExpandableLayoutParams paramsItem = (ExpandableLayoutParams) item.getLayoutParams();
            String controlId = paramsItem.getControlId();
            double moveOffset = offsetForTopView + getMoveOffset(controlId);
            moveOffsets.put(controlId, moveOffset);
        }
    }

    private View getParentView(String controlId) {
        // Takes the last visible view in the parent list, which is in sorted view order. Only
        // VISIBLE counts, so INVISIBLE parents are skipped as well as GONE ones.
        List<View> views = (List<View>) parentViews.get(controlId);
        View parent = null;
        if (!views.isEmpty()) {
            for (ListIterator<View> it = views.listIterator(views.size()); it.hasPrevious(); ) {
                View view = it.previous();
                if (view.getVisibility() == VISIBLE) {
                    parent = view;
                    break;
                }
            }
        }
        return parent;
    }

    private View getNextView(List views, View view) {
        // Returns null when view is absent or is the last entry.
        int nextViewIndex = views.indexOf(view);
        if (nextViewIndex == -1) {
            return null;
        }
        View nextView = null;
        if (++nextViewIndex < views.size()) {
            nextView = (View) views.get(nextViewIndex);
        }
        return nextView;
    }

    private double getOffsetForTopView(ExpandableLayoutParams view, ExpandableLayoutParams next) {
        if (next == null) {
            return 0;
        }
        // The result is never positive: a next view at or above this view's top gives 0, so this
        // step can only move views up.
        double topView = getViewTop(view);
        double topNext = getViewTop(next);
        double offset = topView - topNext;
        return offset < 0 ? offset : 0;
    }

    private double getOffsetForBottomView(ExpandableLayoutParams view, ExpandableLayoutParams bottom) {
        if (bottom == null) {
            return 0;
        }
        // Uses the measured params.height, not the frame height used by the overlap tests.
        double bottomView = getViewBottom(bottom);
        double bottomViewItem = getViewBottom(view);
        double offset = bottomView - bottomViewItem;
        return offset < 0 ? offset : 0;
    }



    private double getViewBottomFrame(ExpandableLayoutParams params){
        NorranexFrame frame = getFrame(params);
        // Negative frame heights count as 0, so the bottom is never above the top.
        double height = frame.getHeight() > 0 ? frame.getHeight() : 0;
        return getViewTop(params) + height;
    }

    private double getViewBottom(ExpandableLayoutParams params){
        return getViewTop(params) + params.height;
    }

    private boolean isIntersectByTop(View view1, View view2) {
        if (view1 == null || view2 == null) {
            return false;
        }
        ExpandableLayoutParams params1 = (ExpandableLayoutParams) view1.getLayoutParams();
        ExpandableLayoutParams params2 = (ExpandableLayoutParams) view2.getLayoutParams();

        NorranexFrame frame1 = getFrame(params1);
        // view2's top must lie within view1's span, ends included; for example, a span from 100 to
        // 150 matches tops 100 and 150 but not 151.
        double height = frame1.getHeight() > 0 ? frame1.getHeight() : 0;

        double top1 = getViewTop(params1);
        double top2 = getViewTop(params2);
        return top1 <= top2 && height + top1 >= top2;
    }

    private boolean isIntersectByBottom(View view1, View view2) {
        if (view1 == null || view2 == null) {
            return false;
        }
        ExpandableLayoutParams params1 = (ExpandableLayoutParams) view1.getLayoutParams();
        ExpandableLayoutParams params2 = (ExpandableLayoutParams) view2.getLayoutParams();

        NorranexFrame frame1 = getFrame(params1);
        NorranexFrame frame2 = getFrame(params2);
        // True when view2's bottom, using its frame height, lies within view1's frame span, ends
        // included.
        double heightFrame2 = frame2.getHeight() > 0 ? frame2.getHeight() : 0;
        double heightFrame1 = frame1.getHeight() > 0 ? frame1.getHeight() : 0;
        double top1 = getViewTop(params1);
        double bottom2 = getViewTop(params2) + heightFrame2;
        return top1 + heightFrame1 >= bottom2 && top1 <= bottom2;
    }

    private void setLayoutParams()
    {
        for (int i = 0; i < views.size(); i++) {
            View view = (View) views.get(i);
            ExpandableLayoutParams layoutParams = (ExpandableLayoutParams) view.getLayoutParams();
            // Pinned children keep the rounded scaled top from initLayoutParams and ignore all
            // offsets. Other children take the scaled top plus offset, truncated by the int cast,
            // so 99.7 becomes 99.
            if(!layoutParams.pinned){
                layoutParams.y = (int) getViewTop(layoutParams);
            }
        }
    }

    private double getMoveOffset(String controlId) {
        // Offsets are boxed Doubles in a raw map; a missing key reads as 0.
        Double offset = (Double) moveOffsets.get(controlId);
        return offset != null ? offset : 0;
    }


    private double getViewLeft(NorranexFrame frame) {
        return frame.getLeft();
    }

    private double getViewRight(NorranexFrame frame) {
        return getViewLeft(frame) + frame.getWidth();
    }

    private double getViewTop(ExpandableLayoutParams params) {
        NorranexFrame frame = getFrame(params);
        // Every top used in overlap and offset math includes the offset stored so far, so the
        // results depend on the order of the adjust steps.
        return frame.getTop() + getMoveOffset(params.controlId);
    }

    private NorranexFrame getFrame(ExpandableLayoutParams params) {
        return params.scaledFrame;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }



    /*
    Напринимате хранения информации о контроле
     */
    public static class ExpandableLayoutParams extends LayoutParams{
        /**
         * When true, the child's y is not updated from offsets.
         */
        public boolean pinned = false;
        /**
         * -1 unless set; -2, -3 and -4 select the measuring mode in initLayoutParams.
         */
        private int sizeSpec = -1;
        /**
         * Position relative to the content area, set in onMeasure and read in onLayout.
         */
        private int x = 0;
        private int y = 0;
        /**
         * Unscaled frame given at add time; scaledFrame is derived from it on each measure.
         */
        private NorranexFrame originalFrame = DEFAULT_NORRANEX_FRAME;
        private NorranexFrame scaledFrame = DEFAULT_NORRANEX_FRAME;
        /**
         * Key into moveOffsets and the overlap maps.
         */
        private String controlId;

        public ExpandableLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public ExpandableLayoutParams(int sizeSpec, NorranexFrame originalFrame, String controlId) {
            // Width and height start at 0; onMeasure replaces them before the children are
            // measured.
            super(0, 0);
            this.sizeSpec = sizeSpec;
            this.originalFrame = originalFrame;
            this.controlId = controlId;
        }

        public String getControlId() {
            return controlId;
        }

        public NorranexFrame getOriginalFrame() {
            return originalFrame;
        }
    }

    public void addView(View child, String controlId, boolean moveControl, int sizeSpec, NorranexFrame originalFrame){
        // Appends at the end of the child list.
        addView(child, controlId, moveControl, sizeSpec, getChildCount(), originalFrame);
    }

    public void addView(View child, String controlId, boolean moveControl, int sizeSpec, int index, NorranexFrame originalFrame) {
        ViewGroup.LayoutParams params = new ExpandableLayoutParams(sizeSpec, originalFrame, controlId);
        // addViewInLayout does not request a layout pass by itself, so the child is only sized and
        // placed on the next requestLayout or layout pass.
        super.addViewInLayout(child, index, params);
        if(moveControl){
            moveControlSet.add(child);
        }
        // Added to views here because addViewInLayout bypasses the addView override.
        views.add(child);
    }

    public void requestLayout(){
        super.requestLayout();
    }

    /*
    Пересчет контрола подбираем под масштабированные величины
     */
    private NorranexFrame getScaledFrame(NorranexFrame controlFrame) {
        // Without a NorranexContext, or with a null frame, the zero frame is used, so a fixed-size
        // child gets size 0 at 0,0.
        if (controlFrame != null) {
            Context context = getContext();
            if (context instanceof NorranexContext) {
                NorranexContext norranexContext = (NorranexContext) context;
                return norranexContext.getNorranexFrame(controlFrame);
            }
        }

        return DEFAULT_NORRANEX_FRAME;
    }

    /*
    определяет тип пересечения контролов, в основном нужен больше для перемещаемых и их дочек
     */
    private  enum TypeIntersect {
        FULLY,
        PART,
        NOT
    }
}
