/*
 * Holds a multi-photo input's default photo list, its theme name and an integer permission mask,
 * with checks that read single bits from that mask. The nested DefaultPhotoValue pairs a photo URL
 * with its thumbnail and compares values by both.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class MultiplePhotoInput extends BasePhotoInput {
    private List defaultValues;
    private String inputThemeName;
    private int permissions;

    /**
     * True only when every bit of the given mask is set in permissions: with permissions 6, edit
     * (2) and delete (4) pass and share (8) fails.
     */
    private boolean isPermissionAllowed(int permission) {
        return (getPermissions() & permission) == permission;
    }

    public List getDefaultValues() {
        return defaultValues;
    }

    public String getInputThemeName() {
        return inputThemeName;
    }

    public int getPermissions() {
        return permissions;
    }

    public boolean hasDeletePermission() {
        return isPermissionAllowed(4);
    }

    public boolean hasEditPermission() {
        return isPermissionAllowed(2);
    }

    public boolean hasSharePermission() {
        return isPermissionAllowed(8);
    }

    public void setDefaultValues(List defaultValues) {
        this.defaultValues = defaultValues;
    }

    public void setInputThemeName(String inputThemeName) {
        this.inputThemeName = inputThemeName;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public static class DefaultPhotoValue {
        /**
         * Gson fills thumbnail and url from JSON keys of the same names through these annotations.
         */
        @SerializedName("thumbnail")
        private String thumbnail;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DefaultPhotoValue)) return false;
            DefaultPhotoValue defaultPhotoValue = (DefaultPhotoValue) o;
            return Objects.equals(getUrl(), defaultPhotoValue.getUrl())
                    && Objects.equals(getThumbnail(), defaultPhotoValue.getThumbnail());
        }

        @SerializedName("url")
        private String url;

        public String getThumbnail() {
            return thumbnail;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int hashCode() {
            return Objects.hash(getUrl(), getThumbnail());
        }


    }

}
