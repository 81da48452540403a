/*
 * Gson model of one owner-side entry: the template id, name, deleted flag and form count, with
 * setters for building it by hand.
 */
package com.solrafen.norranex.datalayer.remote.responses;

import com.google.gson.annotations.SerializedName;

public class OwnerFormStatistic {


    @SerializedName("isDeleted")
    private boolean templateDeleted;

    @SerializedName("appId")
    private long templateId;

    /**
     * The key here is "formAppName", not "appName" as in InboxFormStatistic, so a reply using
     * "appName" leaves the name at its empty default.
     */
    @SerializedName("formAppName")
    private String templateName = "";

    @SerializedName("submitsCount")
    private int formsCount = 0;

    public int getFormsCount() {
        return formsCount;
    }

    public long getTemplateId() {
        return templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public boolean isTemplateDeleted() {
        return templateDeleted;
    }

    public void setFormsCount(int formsCount) {
        this.formsCount = formsCount;
    }

    public void setTemplateDeleted(boolean templateDeleted) {
        this.templateDeleted = templateDeleted;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

}
