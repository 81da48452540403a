/*
 * Each array lists the attribute resource IDs of one styleable set. Calls such as
 * obtainStyledAttributes return values indexed by position in that array, so reordering entries
 * changes which attribute each index yields. Within every array the entries ascend.
 */
package com.norranex;

public abstract class R$styleable {
    public static final int[] BottomNavigationBar = {2130969433};
    public static final int[] DefaultItemLayout = {2130968730, 2130969286, 2130969298, 2130969682};
    public static final int[] DefaultItemLayout_Layout = {2130968731};
    public static final int[] InputHighlightState = {2130969479, 2130969489};
    public static final int[] InputRequiredState = {2130969488};
    public static final int[] OverlayState = {2130969485};
    public static final int[] SChartLegendView = {2130968734};
    /**
     * final fixes only the array references, so the elements of these arrays stay writable at run
     * time.
     */
    public static final int[] SEditTextView = {16842901, 16843088, 16843091, 16843092};
    public static final int[] SSectionBreakerView = {16843173};
    public static final int[] SwipeLayout = {2130968681, 2130968783, 2130968922, 2130969212, 2130969400, 2130969454, 2130969644};
    public static final int[] TabItemLayout = {2130969308};
    public static final int[] TextLayoutWrapper_Layout = {2130969209};
    public static final int[] ViewEnabledState = {2130969490};
    public static final int[] tab_divider = {2130969480, 2130969481};
}
