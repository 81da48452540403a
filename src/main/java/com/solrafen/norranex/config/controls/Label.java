/*
 * Text label built from a button, copying its frame, with color, font size, alignment and a field
 * id for its text. getText expands tags on every call: purchase info first, then tags for the
 * current user, then device tags, then subscription tags. The stored text keeps its raw tags.
 * getTitle and setTitle map onto the same text, so the label can stand wherever a titled button is
 * expected.
 */
package com.solrafen.norranex.config.controls;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.iap.PurchaseHelper;
import com.solrafen.norranex.utils.Utils;

public class Label extends NorranexButton implements HasFieldId {

    private int color;
    private double fontSize;
    private boolean isForButton;
    private String text = "";
    private String textAlignment = "";
    private String verticalAlign = "";
    private FieldId textFieldId = FieldId.EMPTY;
    /**
     * -1 until setDataSourceId assigns a data source.
     */
    private int dataSourceId = -1;

    public Label(NorranexButton button) {
        super(button);
        setFrame(button.getFrame());
    }

    public int getColor() {
        return color;
    }

    @Override
    public FieldId getFieldId() {
        return textFieldId;
    }

    public double getFontSize() {
        return fontSize;
    }

    public String getText() {
        // Each replacement runs on the previous step's result in this fixed order, and the stored
        // text is never modified.
        String textWithPurchase = PurchaseHelper.replacePurchasesInfo(text);

        String textWithUserTags = UserLoginInfo.replaceUserTags(textWithPurchase,
                GlobalApplication.getInstance().getUserInfo());
        String textWithDeviceTags = Utils.replaceDeviceTags(textWithUserTags);

        return Utils.replaceSubscriptionTags(textWithDeviceTags);
    }

    public String getTextAlignment() {
        return textAlignment;
    }

    @Override
    public String getTitle() {
        // The title is the expanded text, so after setTitle the value from getTitle differs
        // whenever the text contains tags.
        return getText();
    }

    public String getVerticalAlign() {
        return verticalAlign;
    }

    public boolean isForButton() {
        return isForButton;
    }

    /**
     * @param color the color to set
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setDataSourceId(int datasourceId) {
        this.dataSourceId = datasourceId;
    }

    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    public void setForButton(boolean isForButton) {
        this.isForButton = isForButton;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    public void setTextFieldId(FieldId textFieldId) {
        this.textFieldId = textFieldId;
    }

    @Override
    public void setTitle(String title) {
        setText(title);
    }

    public void setVerticalAlign(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

}
