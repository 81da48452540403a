/*
 * Shows a horizontally scrolling row of tab views built by a TabAdapter, with optional DividerView
 * children between them, and keeps the selected tab and the scroll position in step with a
 * ViewPager or with tab clicks. setViewPager or setTabAdapter stores the adapter and calls
 * populateTabStrip, which rebuilds the NorranexTabStrip child by child and tags each tab with its
 * position. Pager callbacks pass through InternalViewPagerListener to scrollToTab and
 * positionSelected, then go on to the listener given to setOnPageChangeListener. Clicks pass
 * through InternalTabClickListener. setDividerDrawableResource must be called before the strip is
 * populated, because dividers are created only during population.
 */
package com.solrafen.norranex.presentation.util.extension.tablayout

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.norranex.forms.R
import timber.log.Timber

/**
 * HorizontalScrollView hosting a strip of tabs separated by dividers, optionally synced with a ViewPager.
 */
class NorranexTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val internalTabClickListener = InternalTabClickListener()
    private val internalViewPagerListener = InternalViewPagerListener()
    /**
     * Set from the pager's adapter or directly by setTabAdapter. addTab and positionSelected
     * dereference it with !!, so they run only after one of those setters.
     */
    private var tabAdapter: TabAdapter? = null
    private var onTabClickListener: OnTabClickListener? = null
    private var viewPager: ViewPager? = null
    private var viewPagerPageChangeListener: ViewPager.OnPageChangeListener? = null
    @get:VisibleForTesting
    var tabMaxWidth = Integer.MAX_VALUE
    private var tabStrip: NorranexTabStrip
    @get:VisibleForTesting
    var selectedTabPosition: Int = 0
        private set
    /**
     * When this is null, no dividers are created. It is read only when the strip is populated.
     */
    private var dividerResId: Int? = null

    init {
        isHorizontalScrollBarEnabled = false

        tabStrip = NorranexTabStrip(context)

        // A HorizontalScrollView hosts a single child, so every tab and divider goes into this
        // strip, never into this view directly.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * Appends tab `position` and, unless it is the last tab, one divider after it, so n tabs with
     * dividers make 2n-1 children: tab i is child 2i and the divider after it is child 2i+1. For
     * example, with 3 tabs and selected 1, divider 0 is set to CHECKED_RIGHT and divider 1 to
     * CHECKED_LEFT.
     */
    private fun addTab(position: Int, selected: Int, count: Int) {
        val tabView = tabAdapter!!.createTabView(tabStrip, position)
        // The click listener reads this tag back to learn which tab position was tapped; the tag
        // holds the tab position, not the strip index.
        tabView.setTag(R.id.tab_tag_key, position)
        tabView.setOnClickListener(internalTabClickListener)
        tabStrip.addView(tabView)
        tabView.isSelected = position == selected
        // Only tabs before the last one get a trailing divider.
        if (count > 1 && position < count - 1) {
            val dividerView: DividerView? = createDividerView()
            if (dividerView != null) {
                val state = if (position == selected)
                    DividerView.State.CHECKED_LEFT
                else if (position == selected - 1)
                    DividerView.State.CHECKED_RIGHT
                else
                    DividerView.State.NORMAL
                dividerView.setState(state)
                tabStrip.addView(dividerView)
            }
        }
    }

    /**
     * Returns null when no divider resource is set, and addTab then skips dividers. Each divider
     * gets its own mutated drawable, so a state change on one divider does not alter the shared
     * drawable state of the others.
     */
    private fun createDividerView(): DividerView? {
        if (dividerResId == null) return null
        val divider = DividerView(context)
        val drawable: Drawable = ContextCompat.getDrawable(context, dividerResId!!)!!
        divider.background = drawable.mutate()
        return divider
    }

    /**
     * Maps a strip child index to a divider state relative to the selected child index. For
     * example, selected tab 1 is child 2 when dividers exist, so child 1 becomes CHECKED_RIGHT and
     * child 3 becomes CHECKED_LEFT, which matches what addTab sets.
     */
    private fun getDividerViewState(position: Int, selected: Int): DividerView.State {
        if (position == selected - 1) return DividerView.State.CHECKED_RIGHT
        else if (position == selected + 1) return DividerView.State.CHECKED_LEFT
        return DividerView.State.NORMAL
    }

    /**
     * Takes effect only at the next population; dividers that already exist are not replaced.
     */
    fun setDividerDrawableResource(resId: Int) {
        dividerResId = resId
    }

    /**
     * NorranexTabStrip.onMeasure uses this as the exact width of each divider and subtracts it
     * from its width budget.
     */
    fun setDividerWidth(width: Int) {
        tabStrip.dividerWidth = width
    }

    /**
     * Clears and rebuilds every tab and divider for the given selection. With no adapter, the
     * strip is left empty but the position is still recorded.
     */
    private fun populateTabStrip(selectedTabPosition: Int) {
        tabStrip.removeAllViews()
        this.selectedTabPosition = selectedTabPosition
        val adapter = tabAdapter ?: return
        val count = adapter.getCount()
        for (i in 0 until count) {
            addTab(i, selectedTabPosition, count)
        }
    }

    /**
     * Records the selection, scrolls to it if asked, then walks every strip child. Dividers get a
     * state from getDividerViewState, and only the child whose index equals the selected child
     * index is marked selected.
     */
    private fun positionSelected(selectedTabPosition: Int, scroll: Boolean) {
        this.selectedTabPosition = selectedTabPosition
        if (scroll) scrollToTab(selectedTabPosition, 0f)

        // Counts every child, tabs and dividers alike.
        val dividerCount = tabStrip.childCount
        var selected = selectedTabPosition
        // With dividers between tabs, the tab at position n is the strip child at 2n
        if (tabStrip.childCount > tabAdapter!!.getCount()) {
            // Either branch doubles the position; for example, tab 2 becomes child 4.
            if (selectedTabPosition > 0) selected *= 2
            else if (selectedTabPosition < tabAdapter!!.getCount()) selected *= 2
        }
        for (i in 0 until dividerCount) {
            val divider = tabStrip.getChildAt(i)
            if (divider is DividerView) {
                val state: DividerView.State = getDividerViewState(i, selected)
                divider.setState(state)
            } else {
                divider.isSelected = selected == i
            }
        }
    }

    /**
     * Scrolls so the tab under the pager, plus the drag fraction, sits centred in the viewport. It
     * assumes tabs and dividers alternate when dividers are present.
     */
    private fun scrollToTab(tabIndex: Int, positionOffset: Float) {
        // Half of the selected tab and half of the tab after next count toward the drag offset.
        val surroundingTabFactor = 0.5f
        // Tabs and dividers alternate in the strip when dividers are present
        val tabStripChildCount = tabStrip.childCount
        // With no adapter, the count falls back to the child count itself, so the comparison is
        // false and no doubling happens.
        val selectedIndex = if (tabStripChildCount > (tabAdapter?.getCount() ?: tabStripChildCount)) tabIndex * 2 else tabIndex
        // This is the page the pager is nearest to; for example, tab 1 with offset 0.6 rounds to
        // 2. The checks below bound it and tabIndex by the child count.
        val roundedPosition = Math.round(tabIndex + positionOffset)
        if (roundedPosition >= 0 && roundedPosition < tabStrip.childCount
                && tabStripChildCount != 0 && tabIndex >= 0 && tabIndex < tabStripChildCount) {
            val isLayoutRtl = Utils.isLayoutRtl(this)

            val selectedTab = tabStrip.getChildAt(selectedIndex)
            val selectedWidth = Utils.getWidth(selectedTab) + Utils.getMarginEnd(selectedTab)
            // When dividers alternate, nextTab is the divider after the selected tab and
            // nextNextTab is the tab after it.
            val nextTab = tabStrip.getChildAt(selectedIndex + 1)
            val nextTabWidth = Utils.getWidth(nextTab) + Utils.getMarginStart(nextTab)
            val nextNextTab = tabStrip.getChildAt(selectedIndex + 2)
            val nextNextTabWidth = Utils.getWidth(nextNextTab) + Utils.getMarginStart(nextNextTab)
            // Offset the scroll position proportionally to how far the pager has moved towards the next tab
            val extraOffset = Math.round(((selectedWidth + nextNextTabWidth) * surroundingTabFactor + nextTabWidth) * positionOffset)

            val contentWidth = Utils.getWidthWithMargin(selectedTab)
            // In LTR, x centres the selected tab in the viewport. For example, a tab starting at
            // 400 that is 200 wide, in a 600-wide view with no padding, gives 100 - 300 + 400 =
            // 200, so the tab appears at 200..400. The RTL branch mirrors this from the end.
            val x = if (isLayoutRtl) {
                (-contentWidth / 2 + width / 2 - Utils.getPaddingStart(this)
                        + (Utils.getStart(selectedTab) - Utils.getMarginStart(selectedTab)
                        - extraOffset - width
                        + Utils.getPaddingHorizontally(this)))
            } else {
                (contentWidth / 2 - width / 2 + Utils.getPaddingStart(this)
                        + (Utils.getStart(selectedTab) + Utils.getMarginStart(selectedTab)
                        + extraOffset))
            }
            Timber.d("tabIndex=" + tabIndex + "; positionOffset=" + positionOffset
                    + "; extraOffset=" + extraOffset + "; x=" + x)
            // HorizontalScrollView clamps x to its scroll range, so the first and last tabs cannot
            // be scrolled past the edges.
            scrollTo(x, 0)
        }
    }

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specModeWidth = MeasureSpec.getMode(widthMeasureSpec)
        // Constrain the width
        if (specModeWidth != MeasureSpec.UNSPECIFIED) { tabStrip.viewportWidth = MeasureSpec.getSize(widthMeasureSpec) }

        // This runs after viewportWidth is set, so the strip's own measure pass, which starts
        // here, sees the new value.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // A size change moves tab positions, so the view re-centres on the pager's current page.
        if (changed) {
            val vp = viewPager
            if (vp != null) {
                scrollToTab(vp.currentItem, 0f)
            }
        }
    }

    /**
     * Does nothing unless the pager's adapter also implements TabAdapter. Otherwise it moves the
     * internal listener from any previous pager to this one and rebuilds the tabs at the pager's
     * current item.
     */
    fun setViewPager(viewPager: ViewPager?) {
        if (viewPager != null && viewPager.adapter is TabAdapter) {
            this.viewPager?.removeOnPageChangeListener(internalViewPagerListener)
            this.viewPager = viewPager
            tabAdapter = viewPager.adapter as TabAdapter
            val position = viewPager.currentItem
            viewPager.addOnPageChangeListener(internalViewPagerListener)
            populateTabStrip(position)
        }
    }

    /**
     * Detaches from any pager, so later selection comes only from clicks, which positionSelected
     * handles.
     */
    fun setTabAdapter(adapter: TabAdapter, position: Int) {
        tabAdapter = adapter
        this.viewPager?.removeOnPageChangeListener(internalViewPagerListener)
        this.viewPager = null
        populateTabStrip(position)
    }

    fun setOnTabClickListener(listener: OnTabClickListener) {
        this.onTabClickListener = listener
    }

    /**
     * This listener receives each pager callback after this layout has handled it.
     */
    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        this.viewPagerPageChangeListener = listener
    }

    fun setOnScrollChangeListener(listener: OnScrollChangeListener) {
    }

    interface TabAdapter {
        fun getCount(): Int
        fun createTabView(container: ViewGroup, position: Int): View
    }

    interface OnTabClickListener {
        fun onTabClicked(position: Int)
    }

    interface OnScrollChangeListener

    private inner class InternalViewPagerListener : ViewPager.OnPageChangeListener {

        /**
         * Holds the last pager scroll state, which onPageSelected reads.
         */
        private var scrollState = 0

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val tabStripChildCount = tabStrip.childCount
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                // No tabs, nothing to do.
                return
            }

            // Follows the drag continuously, so the strip slides along with the pager.
            scrollToTab(position, positionOffset)

            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener!!.onPageScrolled(position, positionOffset,
                        positionOffsetPixels)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            scrollState = state

            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener!!.onPageScrollStateChanged(state)
            }
        }

        override fun onPageSelected(position: Int) {
            // While the pager is dragging or settling, onPageScrolled already drives the
            // scrolling, so the jump scroll happens only when the pager is idle.
            val updateIndicator = scrollState == ViewPager.SCROLL_STATE_IDLE
            positionSelected(position, updateIndicator)
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener!!.onPageSelected(position)
            }
        }

    }

    private inner class InternalTabClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            val clickedTab: Int = v.getTag(R.id.tab_tag_key) as Int
            selectedTabPosition = clickedTab
            if (onTabClickListener != null) onTabClickListener!!.onTabClicked(clickedTab)
            // With a pager, the selection goes through setCurrentItem and comes back via
            // onPageSelected. Without a pager, it is applied directly and the strip does not
            // scroll.
            if (viewPager != null) viewPager!!.setCurrentItem(clickedTab, false)
            else positionSelected(clickedTab, false)
        }

    }

    /**
     * Builds bold, centred TextView tabs whose title string resource comes from getTitle;
     * subclasses still supply getCount. textSize is in pixels, null textColors falls back to
     * TAB_VIEW_TEXT_COLOR, and a backgroundResId of -1 means no background.
     */
    abstract class DefaultTabAdapter(private val textColors: ColorStateList?,
                                     private val textSize: Float,
                                     private val textAllCaps: Boolean,
                                     private val backgroundResId: Int) : TabAdapter {


        override fun createTabView(container: ViewGroup, position: Int): View {
            val view = TextView(container.context)
            view.run {
                gravity = Gravity.CENTER
                setText(getTitle(position))
                setTextColor(textColors ?: ColorStateList.valueOf(TAB_VIEW_TEXT_COLOR))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                typeface = Typeface.DEFAULT_BOLD
                // The width wraps the text here, but NorranexTabStrip.onMeasure later overwrites
                // lp.width with its computed tab width.
                layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
                if (backgroundResId != -1) setBackgroundResource(backgroundResId)
                isAllCaps = textAllCaps
            }
            return view
        }

        @StringRes
        abstract fun getTitle(position: Int): Int
    }

    companion object {
        private const val TAB_VIEW_TEXT_COLOR = 0xfc000000.toInt()
    }
}
