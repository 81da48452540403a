/*
 * Holds, package-private, the resource ids of one group-control color scheme: primary, error and
 * label text, icon tint, two backgrounds, a content drawable and a divider color.
 * GcThemeProviderKt builds the light and night instances from R.color and R.drawable values.
 * Fields are final and set once, and equals and hashCode cover all eight, so two schemas built
 * from the same ids are equal and hash alike.
 */
package com.solrafen.norranex.groupcontrol.theme;

final class GroupControlSchema {
    private final int primaryTextColorId;
    private final int errorTextColorId;
    /**
     * Lacks the Id suffix of its neighbours, but the providers still pass a color resource id
     * here.
     */
    private final int iconColor;
    private final int labelTextColorId;
    private final int primaryBackgroundColorId;
    private final int secondaryBackgroundColorId;
    /**
     * A drawable resource id rather than a color; the providers pass R.drawable values.
     */
    private final int contentBackgroundRes;
    private final int dividerColor;

    /**
     * Parameters are stored without checks in field order; callers must keep that order, since all
     * eight are ints and a swap compiles silently.
     */
    public GroupControlSchema(int primaryTextColorId, int errorTextColorId, int iconColor, int labelTextColorId, int primaryBackgroundColorId, int secondaryBackgroundColorId, int contentBackgroundRes, int dividerColor) {
        this.primaryTextColorId = primaryTextColorId;
        this.errorTextColorId = errorTextColorId;
        this.iconColor = iconColor;
        this.labelTextColorId = labelTextColorId;
        this.primaryBackgroundColorId = primaryBackgroundColorId;
        this.secondaryBackgroundColorId = secondaryBackgroundColorId;
        this.contentBackgroundRes = contentBackgroundRes;
        this.dividerColor = dividerColor;
    }

    public final int getPrimaryTextColorId() {
        return this.primaryTextColorId;
    }

    public final int getErrorTextColorId() {
        return this.errorTextColorId;
    }

    public final int getIconColor() {
        return this.iconColor;
    }

    public final int getLabelTextColorId() {
        return this.labelTextColorId;
    }

    public final int getPrimaryBackgroundColorId() {
        return this.primaryBackgroundColorId;
    }

    public final int getSecondaryBackgroundColorId() {
        return this.secondaryBackgroundColorId;
    }

    public final int getDividerColor() {
        return this.dividerColor;
    }

    public String toString() {
        return "GroupControlSchema(primaryTextColorId=" + this.primaryTextColorId + ", errorTextColorId=" + this.errorTextColorId + ", iconColor=" + this.iconColor + ", labelTextColorId=" + this.labelTextColorId + ", primaryBackgroundColorId=" + this.primaryBackgroundColorId + ", secondaryBackgroundColorId=" + this.secondaryBackgroundColorId + ", contentBackgroundRes=" + this.contentBackgroundRes + ", dividerColor=" + this.dividerColor + ")";
    }

    @Override
    public int hashCode() {
        // Starts from the first field and folds in each following one as result * 31 + field; with
        // every id 0 the result is 0, and with only dividerColor set to 1 it is 1.
        int result = Integer.hashCode(this.primaryTextColorId);
        result = result * 31 + Integer.hashCode(this.errorTextColorId);
        result = result * 31 + Integer.hashCode(this.iconColor);
        result = result * 31 + Integer.hashCode(this.labelTextColorId);
        result = result * 31 + Integer.hashCode(this.primaryBackgroundColorId);
        result = result * 31 + Integer.hashCode(this.secondaryBackgroundColorId);
        result = result * 31 + Integer.hashCode(this.contentBackgroundRes);
        result = result * 31 + Integer.hashCode(this.dividerColor);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here.
        if (!(obj instanceof GroupControlSchema)) {
            return false;
        }
        GroupControlSchema that = (GroupControlSchema) obj;
        // The first differing field, checked in declaration order, returns false; all eight must
        // match to reach true.
        if (this.primaryTextColorId != that.primaryTextColorId) {
            return false;
        }
        if (this.errorTextColorId != that.errorTextColorId) {
            return false;
        }
        if (this.iconColor != that.iconColor) {
            return false;
        }
        if (this.labelTextColorId != that.labelTextColorId) {
            return false;
        }
        if (this.primaryBackgroundColorId != that.primaryBackgroundColorId) {
            return false;
        }
        if (this.secondaryBackgroundColorId != that.secondaryBackgroundColorId) {
            return false;
        }
        if (this.contentBackgroundRes != that.contentBackgroundRes) {
            return false;
        }
        if (this.dividerColor != that.dividerColor) {
            return false;
        }
        return true;
    }
}
