/*
 * Photo-set value tagged "photoset" that holds a list of url and thumbnail pairs, usually read
 * from JSON by DsValueAdapter.parsePhotoItems. Equality and hashing depend only on the item list,
 * so two sets built from differently formatted raw strings with the same items are equal.
 */
package com.solrafen.norranex.config.database.entity.value;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class DsPhotoSetValue extends DsValueBase implements Serializable {
    private static final long serialVersionUID = -4475428420124841804L;

    private final List<PhotoItem> items;

    public DsPhotoSetValue(List<PhotoItem> items) {
        super("photoset");
        this.items = items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DsPhotoSetValue)) return false;
        DsPhotoSetValue that = (DsPhotoSetValue) o;
        // Objects.equals handles a null list, so two sets parsed from blank input compare equal.
        return Objects.equals(getItems(), that.getItems());
    }

    public List<PhotoItem> getItems() {
        return items;
    }

    @Override
    public int hashCode() {
        // Hashes the same list that equals compares, which keeps equal sets in the same hash
        // bucket.
        return Objects.hash(getItems());
    }

    public static class PhotoItem implements Serializable {
        private static final long serialVersionUID = -4142529156884923756L;
        /**
         * These JSON key names fix the wire format, so renaming the Java fields does not change
         * which keys are read.
         */
        @SerializedName("url")
        public String url;
        @SerializedName("thumbnail")
        public String thumbnail;

        /**
         * Gson can build items through this no-argument constructor before filling the fields.
         */
        public PhotoItem() {
        }

        public PhotoItem(String url, String thumbnail) {
            this.url = url;
            this.thumbnail = thumbnail;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PhotoItem)) return false;
            PhotoItem photoItem = (PhotoItem) o;
            // Two items match only when both url and thumbnail match, and null fields compare
            // equal to null.
            return Objects.equals(url, photoItem.url) &&
                    Objects.equals(thumbnail, photoItem.thumbnail);
        }

        @Override
        public int hashCode() {
            return Objects.hash(url, thumbnail);
        }
    }
}
