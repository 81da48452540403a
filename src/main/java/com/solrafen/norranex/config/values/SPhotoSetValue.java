/*
 * A data-set value whose items are photos, each given by a URL and a thumbnail. Items compare and
 * hash by both strings together, which lets them behave consistently in collections.
 */
package com.solrafen.norranex.config.values;

import java.io.Serializable;

public class SPhotoSetValue extends SDataSetValue<SPhotoSetValue.PhotoItem> {

    private static final long serialVersionUID = 2454843277913733654L;

    public SPhotoSetValue() {
    }

    public SPhotoSetValue(String controlId) {
        super(controlId);
    }

    @Override
    public SPhotoSetValue clone(String controlId) {
        SPhotoSetValue value = new SPhotoSetValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    /**
     * Both fields may be null, and equals and hashCode treat null as an ordinary value.
     */
    public static class PhotoItem implements Serializable {

        private static final long serialVersionUID = 16939056159424779L;

        private String url;
        private String thumbnail;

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

            // Two nulls count as equal here, so items ("a", null) and ("a", null) are equal, while
            // ("a", null) and ("a", "t") are not.
            if (getUrl() != null ? !getUrl().equals(photoItem.getUrl()) : photoItem.getUrl() != null)
                return false;
            return getThumbnail() != null ? getThumbnail().equals(photoItem.getThumbnail()) : photoItem.getThumbnail() == null;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int hashCode() {
            // The formula is url hash times 31 plus thumbnail hash, with 0 for null; for url "a"
            // and no thumbnail that gives 97 * 31 + 0 = 3007.
            int result = getUrl() != null ? getUrl().hashCode() : 0;
            result = 31 * result + (getThumbnail() != null ? getThumbnail().hashCode() : 0);
            return result;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

}
