/*
 * Extends ControlTheme with the shape settings ButtonThemeFactory turns into a button background:
 * gradient flag, direction, type and colors, rounded corners, shadow, and border color and width.
 * The defaults describe a flat button with no border, shadow or rounded corners. The linear
 * gradient type only matters once hasBackgroundGradient is set. Direction and gradient colors
 * start null, so code that turns the gradient on sets both before the factory builds the drawable.
 */
package com.solrafen.norranex.config.themes;

import androidx.annotation.Keep;

@Keep
public class ButtonTheme extends ControlTheme {

    public static final int DEFAULT_PRESS_COLOR = 0xFFFFBB00;
    private static final int DEFAULT_PADDING = 5;

    private boolean      hasBackgroundGradient = false;
    private DirectionType directionType        = null;
    private GradientType gradientType          = GradientType.TYPE_LINEAR;
    private int[]        gradientColors        = null;
    private boolean      hasRoundedCorners     = false;
    private boolean      hasShadow             = false;
    private boolean      hasBoarder            = false;
    private int          borderColor           = 0;
    private int          borderWidth           = 0;

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public DirectionType getDirectionType() {
        return directionType;
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    public GradientType getGradientType() {
        return gradientType;
    }

    /**
     * Horizontal text padding adds the fixed 5 to the border width, while vertical padding uses
     * the border width alone: a width of 2 gives 7 and 2.
     */
    public int getTextPaddingHorizontal() {
        return borderWidth + DEFAULT_PADDING;
    }

    public int getTextPaddingVertical() {
        return borderWidth;
    }

    public boolean hasBackgroundGradient() {
        return hasBackgroundGradient;
    }

    /**
     * Reads the same field as hasBackgroundGradient().
     */
    public boolean isHasBackgroundGradient() {
        return hasBackgroundGradient;
    }

    public boolean isHasBoarder() {
        return hasBoarder;
    }

    public boolean isHasRoundedCorners() {
        return hasRoundedCorners;
    }

    public boolean isHasShadow() {
        return hasShadow;
    }

    /**
     * Reads the same field as isHasShadow().
     */
    public boolean isShadow() {
        return hasShadow;
    }

    public void setBoarder(boolean boarder) {
        hasBoarder = boarder;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setDirectionType(DirectionType directionType) {
        this.directionType = directionType;
    }

    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    public void setGradientType(GradientType gradientType) {
        this.gradientType = gradientType;
    }

    public void setHasBackgroundGradient(boolean hasBackgroundGradient) {
        this.hasBackgroundGradient = hasBackgroundGradient;
    }

    public void setRoundedCorners(boolean roundedCorners) {
        hasRoundedCorners = roundedCorners;
    }

    public void setShadow(boolean hasShadow) {
        this.hasShadow = hasShadow;
    }

    /**
     * Each constant carries the lowercase string that fromString matches against;
     * ButtonThemeFactory maps each constant to a GradientDrawable orientation.
     */
    public enum DirectionType {
        TO_RIGHT ("to_right"),
        TO_LEFT ("to_left"),
        TO_TOP ("to_top"),
        TO_BOTTOM ("to_bottom"),
        TO_BOTTOM_RIGHT ("to_bottom_right"),
        TO_TOP_LEFT ("to_top_left"),
        TO_BOTTOM_LEFT ("to_bottom_left"),
        TO_TOP_RIGHT ("to_top_right");

        String name;

        DirectionType(String name) {
            this.name = name;
        }

        /**
         * Compares ignoring case, so "TO_RIGHT" and "to_right" both give TO_RIGHT. An unmatched
         * string throws IllegalArgumentException, and a null one throws NullPointerException from
         * equalsIgnoreCase.
         */
        public static DirectionType fromString(String name) {
            for (DirectionType gradient : values()) {
                if (name.equalsIgnoreCase(gradient.name)) {
                    return gradient;
                }
            }
            throw new IllegalArgumentException(name + " - enum type is not found");
        }

        public String getName() {
            return name;
        }
    }

    /**
     * No string lookup exists for this enum; its string is only reachable through getName.
     */
    public enum GradientType {
        TYPE_LINEAR ("linear"),
        TYPE_RADIAL ("radial");

        String name;

        GradientType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
