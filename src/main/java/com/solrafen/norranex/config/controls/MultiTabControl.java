/*
 * Config of a tab container that adds the look of its tab bar to ContainerControl: how the tabs
 * are laid out and shown, their font and heights, and their colours in the default and selected
 * states. Every value is set through a setter; the only constructor leaves them all at their
 * defaults.
 */
package com.solrafen.norranex.config.controls;

import com.solrafen.norranex.config.themes.common.Color;

/**
 * Container whose pages are tabs. Gson builds it through MultiTabTypeAdapter.
 */
public class MultiTabControl extends ContainerControl {
    /**
     * FIXED and true are the only set defaults; the other booleans start false, the font name and
     * colours null, and the size and heights 0 until a setter runs.
     */
    private TabMode tabMode = TabMode.FIXED;
    private boolean tabsVisible = true;
    private boolean textBold;
    private boolean tintedIcon;
    private String tabFontName;
    /**
     * The size and heights are plain ints that the setters store without any range check.
     */
    private int tabFontSize;
    private int tabHeight;
    private int contentHeight;
    /**
     * The four colours pair a part with a state: background or content, each in its default and
     * selected state, so a selected tab can carry its own background and content colour.
     */
    private Color tabBackgroundDefaultColor;
    private Color tabBackgroundSelectedColor;
    private Color tabContentDefaultColor;
    private Color tabContentSelectedColor;

    /**
     * How the tabs share the width: all visible (FIXED) or scrolled (SCROLLABLE).
     */
    public enum TabMode {FIXED, SCROLLABLE}

    /**
     * Calls ContainerControl's no-argument constructor, which in turn calls NorranexButton's, so
     * no Control is copied.
     */
    public MultiTabControl() {
        super();
    }

    public TabMode getTabMode() {
        return tabMode;
    }

    public void setTabMode(TabMode tabMode) {
        this.tabMode = tabMode;
    }

    public boolean isTabsVisible() {
        return tabsVisible;
    }

    public void setTabsVisible(boolean tabsVisible) {
        this.tabsVisible = tabsVisible;
    }

    public boolean isTextBold() {
        return textBold;
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
    }

    public boolean isTintedIcon() {
        return tintedIcon;
    }

    public void setTintedIcon(boolean tintedIcon) {
        this.tintedIcon = tintedIcon;
    }

    public String getTabFontName() {
        return tabFontName;
    }

    public void setTabFontName(String tabFontName) {
        this.tabFontName = tabFontName;
    }

    public int getTabFontSize() {
        return tabFontSize;
    }

    public void setTabFontSize(int tabFontSize) {
        this.tabFontSize = tabFontSize;
    }

    public int getTabHeight() {
        return tabHeight;
    }

    public void setTabHeight(int tabHeight) {
        this.tabHeight = tabHeight;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public Color getTabBackgroundDefaultColor() {
        return tabBackgroundDefaultColor;
    }

    public void setTabBackgroundDefaultColor(Color tabBackgroundDefaultColor) {
        this.tabBackgroundDefaultColor = tabBackgroundDefaultColor;
    }

    public Color getTabBackgroundSelectedColor() {
        return tabBackgroundSelectedColor;
    }

    public void setTabBackgroundSelectedColor(Color tabBackgroundSelectedColor) {
        this.tabBackgroundSelectedColor = tabBackgroundSelectedColor;
    }

    public Color getTabContentDefaultColor() {
        return tabContentDefaultColor;
    }

    public void setTabContentDefaultColor(Color tabContentDefaultColor) {
        this.tabContentDefaultColor = tabContentDefaultColor;
    }

    public Color getTabContentSelectedColor() {
        return tabContentSelectedColor;
    }

    public void setTabContentSelectedColor(Color tabContentSelectedColor) {
        this.tabContentSelectedColor = tabContentSelectedColor;
    }
}
