/*
 * Holds a coupon and a content string from a scan, plus two display flags. Emptiness depends only
 * on the two strings, and clear resets only those strings.
 */
package com.solrafen.norranex.config.values;

import org.apache.commons.lang3.StringUtils;

public class SScannerDetailValue extends SValue {

    private static final long serialVersionUID = -5578188007068934859L;

    private String coupon;
    private String content;
    private boolean notShowActions;
    /**
     * Defaults to false; clear does not reset it.
     */
    private boolean useFrontCamera = false;

    @Override
    public void clear() {
        this.coupon = null;
        // notShowActions and useFrontCamera are kept, so a cleared value reopens with the same
        // settings.
        this.content = null;
    }

    @Override
    public SScannerDetailValue clone(String controlId) {
        SScannerDetailValue value = new SScannerDetailValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    protected final void copyTo(SScannerDetailValue value) {
        super.copyTo(value);
        value.notShowActions = notShowActions;
        value.useFrontCamera = useFrontCamera;
        value.coupon = coupon;
        value.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getCoupon() {
        return coupon;
    }

    @Override
    public boolean isEmpty() {
        // Both strings must be non-empty for the value to count as filled; coupon "X" with null
        // content is empty.
        return StringUtils.isEmpty(coupon) || StringUtils.isEmpty(content);
    }

    public boolean isNotShowActions() {
        return notShowActions;
    }

    public boolean isUseFrontCamera() {
        return useFrontCamera;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setNotShowActions(boolean notShowActions) {
        this.notShowActions = notShowActions;
    }

    public void setUseFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }
}
