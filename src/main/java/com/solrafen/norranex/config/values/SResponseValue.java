/*
 * Holds a response text, a list of community responses and a question id. The value counts as
 * non-empty only when both the text and the list have content, and clear resets all three fields.
 */
package com.solrafen.norranex.config.values;

import com.solrafen.norranex.network.transferobjects.CommunityResponse;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SResponseValue extends SValue {

    private static final long serialVersionUID = 1760588636148457642L;

    private String textValue;
    private List<CommunityResponse> data;
    /**
     * clear resets this to 0, and 0 is also its value in a new instance.
     */
    private int questionId;

    @Override
    public void clear() {
        this.textValue = null;
        this.data = null;
        this.questionId = 0;
    }

    @Override
    public SResponseValue clone(String controlId) {
        SResponseValue value = new SResponseValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    protected final void copyTo(SResponseValue value) {
        super.copyTo(value);
        // The list is shared by reference with the copy, not duplicated.
        value.data = data;
        value.questionId = questionId;
        value.textValue = textValue;
    }

    public List<CommunityResponse> getData() {
        return data;
    }

    public int getQuestionId() {
        return questionId;
    }

    public String getTextValue() {
        return textValue == null ? "" : textValue;
    }

    @Override
    public boolean isEmpty() {
        // Either part missing makes the value empty; for example, text "ok" with an empty list is
        // still empty.
        return StringUtils.isEmpty(textValue) || data == null || data.isEmpty();
    }

    public void setData(List<CommunityResponse> data) {
        this.data = data;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

}
