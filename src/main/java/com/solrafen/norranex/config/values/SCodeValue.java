package com.solrafen.norranex.config.values;

import org.apache.commons.lang3.StringUtils;

/**
 * A scanned bar or QR code: the decoded text and the path of the code's image. The text alone
 * decides emptiness; an image without text counts as nothing scanned.
 */
public class SCodeValue extends SFileValue {

    private static final long serialVersionUID = 1L;

    private String textValue;
    private boolean isQrCode;

    public SCodeValue() {
    }

    public SCodeValue(String controlId) {
        super(controlId);
    }

    public static SCodeValue createEmpty() {
        SCodeValue value = new SCodeValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public void clear() {
        super.clear();
        textValue = null;
    }

    @Override
    public SCodeValue clone(String controlId) {
        SCodeValue value = new SCodeValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    protected void copyTo(SCodeValue value) {
        super.copyTo(value);
        value.textValue = textValue;
        value.isQrCode = isQrCode;
    }

    public String getTextValue() {
        return textValue;
    }

    @Override
    public boolean isEmpty() {
        return StringUtils.isEmpty(textValue);
    }

    public boolean isQrCode() {
        return isQrCode;
    }

    public void setQrCode(boolean qrCode) {
        isQrCode = qrCode;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }
}
