package com.solrafen.norranex.config.controls;

/**
 * Base of the buttons that post a text to a social network: postText, or the text of the field
 * textFieldId.
 */
public abstract class PostToSocialButton extends NorranexButton {
    private String postText = "";
    private String textFieldId = "";

    protected PostToSocialButton(Control control) {
        super(control);
    }

    public String getPostText() {
        return postText;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public String getTextFieldId() {
        return textFieldId;
    }

    public void setTextFieldId(String textFieldId) {
        this.textFieldId = textFieldId;
    }
}
