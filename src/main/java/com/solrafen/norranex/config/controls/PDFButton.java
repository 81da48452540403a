/*
 * Extends a button copied from an existing NorranexButton with a field id, a second image URL and
 * a URL, each changed only through its setter; fieldId starts as FieldId.EMPTY, url as an empty
 * string and imageUrl2 as null.
 */
package com.solrafen.norranex.config.controls;

import com.solrafen.norranex.config.FieldId;

public class PDFButton extends NorranexButton implements HasFieldId {
    private FieldId fieldId = FieldId.EMPTY;
    private String imageUrl2;
    private String url = "";


    public PDFButton(NorranexButton norranexButton) {
        super(norranexButton);
    }


    @Override
    public FieldId getFieldId() {
        return fieldId;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public String getUrl() {
        return url;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
