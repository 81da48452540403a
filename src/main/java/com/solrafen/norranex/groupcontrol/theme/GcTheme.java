/*
 * Holds the theme values for group controls: colors, a label font size in pixels, resource ids and
 * a vertical-container flag. All fields are final primitives set once by the constructor, so an
 * instance never changes after construction. equals and hashCode both cover all twelve fields,
 * which keeps them consistent for use as map keys or in sets.
 */
package com.solrafen.norranex.groupcontrol.theme;

public final class GcTheme {

    private final int primaryTextColor;
    private final int errorTextColor;
    private final int labelTextColor;
    private final int iconTintColor;
    private final int primaryBackgroundColor;
    private final int secondaryBackgroundColor;
    /**
     * Size in pixels, not scaled units; equals compares it with Float.compare so it agrees with
     * Float.hashCode.
     */
    private final float labelFontSizePx;
    private final int contentBackgroundRes;
    private final int dividerColor;
    private final boolean isVerticalContainer;
    private final int headerBgResId;
    private final int instructionColor;

    /**
     * Arguments are stored in field order with no checks, so any int, including 0, is accepted as
     * a color or resource id; since most parameters are ints, a swapped pair still compiles.
     */
    public GcTheme(
            int primaryTextColor,
            int errorTextColor,
            int labelTextColor,
            int iconTintColor,
            int primaryBackgroundColor,
            int secondaryBackgroundColor,
            float labelFontSizePx,
            int contentBackgroundRes,
            int dividerColor,
            boolean isVerticalContainer,
            int headerBgResId,
            int instructionColor
    ) {
        this.primaryTextColor = primaryTextColor;
        this.errorTextColor = errorTextColor;
        this.labelTextColor = labelTextColor;
        this.iconTintColor = iconTintColor;
        this.primaryBackgroundColor = primaryBackgroundColor;
        this.secondaryBackgroundColor = secondaryBackgroundColor;
        this.labelFontSizePx = labelFontSizePx;
        this.contentBackgroundRes = contentBackgroundRes;
        this.dividerColor = dividerColor;
        this.isVerticalContainer = isVerticalContainer;
        this.headerBgResId = headerBgResId;
        this.instructionColor = instructionColor;
    }

    public final int getPrimaryTextColor() {
        return this.primaryTextColor;
    }

    public final int getErrorTextColor() {
        return this.errorTextColor;
    }

    public final int getLabelTextColor() {
        return this.labelTextColor;
    }

    public final int getIconTintColor() {
        return this.iconTintColor;
    }

    public final int getPrimaryBackgroundColor() {
        return this.primaryBackgroundColor;
    }

    public final int getSecondaryBackgroundColor() {
        return this.secondaryBackgroundColor;
    }

    public final float getLabelFontSizePx() {
        return this.labelFontSizePx;
    }

    public final int getContentBackgroundRes() {
        return this.contentBackgroundRes;
    }

    public final int getDividerColor() {
        return this.dividerColor;
    }

    public final boolean isVerticalContainer() {
        return this.isVerticalContainer;
    }

    public final int getHeaderBgResId() {
        return this.headerBgResId;
    }

    /**
     * Lists all twelve fields in declaration order.
     */
    public String toString() {
        return "GcTheme(primaryTextColor=" + this.primaryTextColor + ", errorTextColor=" + this.errorTextColor + ", labelTextColor=" + this.labelTextColor + ", iconTintColor=" + this.iconTintColor + ", primaryBackgroundColor=" + this.primaryBackgroundColor + ", secondaryBackgroundColor=" + this.secondaryBackgroundColor + ", labelFontSizePx=" + this.labelFontSizePx + ", contentBackgroundRes=" + this.contentBackgroundRes + ", dividerColor=" + this.dividerColor + ", isVerticalContainer=" + this.isVerticalContainer + ", headerBgResId=" + this.headerBgResId + ", instructionColor=" + this.instructionColor + ")";
    }

    /**
     * Folds the fields in declaration order as result * 31 + hash(field), where
     * Integer.hashCode(x) is x itself.
     */
    public int hashCode() {
        int result = Integer.hashCode(this.primaryTextColor);
        result = result * 31 + Integer.hashCode(this.errorTextColor);
        result = result * 31 + Integer.hashCode(this.labelTextColor);
        result = result * 31 + Integer.hashCode(this.iconTintColor);
        result = result * 31 + Integer.hashCode(this.primaryBackgroundColor);
        result = result * 31 + Integer.hashCode(this.secondaryBackgroundColor);
        result = result * 31 + Float.hashCode(this.labelFontSizePx);
        result = result * 31 + Integer.hashCode(this.contentBackgroundRes);
        result = result * 31 + Integer.hashCode(this.dividerColor);
        // The boolean adds 1 for true and 0 for false before the next two multiplications, so two
        // themes that differ only in isVerticalContainer have hash codes 31 * 31 = 961 apart.
        result = result * 31;
        boolean verticalContainer = this.isVerticalContainer;

        result = (result + (verticalContainer ? 1 : 0)) * 31 + Integer.hashCode(this.headerBgResId);
        return result * 31 + Integer.hashCode(this.instructionColor);
    }

    /**
     * Identity returns true at once; otherwise the argument must be a GcTheme with every field
     * equal, and null fails the instanceof test and returns false.
     */
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof GcTheme) {
                GcTheme theme = (GcTheme) o;
                // Float.compare treats two NaN sizes as equal and 0.0f and -0.0f as different,
                // matching Float.hashCode.
                if (this.primaryTextColor == theme.primaryTextColor
                        && this.errorTextColor == theme.errorTextColor
                        && this.labelTextColor == theme.labelTextColor
                        && this.iconTintColor == theme.iconTintColor
                        && this.primaryBackgroundColor == theme.primaryBackgroundColor
                        && this.secondaryBackgroundColor == theme.secondaryBackgroundColor
                        && Float.compare(this.labelFontSizePx, theme.labelFontSizePx) == 0
                        && this.contentBackgroundRes == theme.contentBackgroundRes
                        && this.dividerColor == theme.dividerColor
                        && this.isVerticalContainer == theme.isVerticalContainer
                        && this.headerBgResId == theme.headerBgResId
                        && this.instructionColor == theme.instructionColor) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
