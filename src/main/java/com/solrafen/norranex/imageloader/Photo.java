/*
 * Parcelable value pair of a url string and a thumbnail string, built from a photo-set item, from
 * two raw strings, or from a Parcel. Equality and hashing use both strings, and a null field
 * matches only a null field, so instances behave consistently in hashed collections.
 */
package com.solrafen.norranex.imageloader;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrafen.norranex.config.values.SPhotoSetValue;

public class Photo implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor, whose read order has to match
     * writeToParcel.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
    private final String url;
    private final String thumbnail;

    /**
     * Reads url and then thumbnail, mirroring writeToParcel; reversing either side would swap the
     * two fields on arrival.
     */
    protected Photo(Parcel in) {
        url = in.readString();
        thumbnail = in.readString();
    }

    public Photo(SPhotoSetValue.PhotoItem photoItem) {
        url = photoItem.getUrl();
        thumbnail = photoItem.getThumbnail();
    }

    public Photo(String url, String thumbnail) {
        this.url = url;
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Photo)) return false;

        Photo photo = (Photo) o;

        // Null-aware check: two null urls match, while null against non-null does not.
        if (url != null ? !url.equals(photo.url) : photo.url != null) return false;
        return thumbnail != null ? thumbnail.equals(photo.thumbnail) : photo.thumbnail == null;

    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // Combines both fields with the 31 multiplier and counts null as 0, matching equals. For
        // example, both fields null gives 0.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the layout that the Parcel constructor reads back.
        dest.writeString(url);
        dest.writeString(thumbnail);
    }
}
