/*
 * Gson model of one inbox group: a group name plus a list of per-template entries. Each entry
 * gives the template id, name, deleted flag and number of forms. It also gives the field name and
 * field value the grouping used. When "formList" or "groupName" is missing from the JSON, the
 * empty list and empty string set here remain.
 */
package com.solrafen.norranex.datalayer.remote.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InboxFormGroupStatistic {

    /**
     * The JSON key is "formList"; getInboxFormStatistic returns this live list, so changes made
     * through it change this object.
     */
    @SerializedName("formList")
    private List<InboxFormStatistic> formsStatistic = new ArrayList<>();

    @SerializedName("groupName")
    private String groupName = "";

    public String getGroupName() {
        return groupName;
    }

    public List<InboxFormStatistic> getInboxFormStatistic() {
        return formsStatistic;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Non-static inner class, so each entry belongs to an InboxFormGroupStatistic instance; its
     * JSON keys are renamed to template wording, with isDeleted, appId, appName and submitsCount
     * becoming templateDeleted, templateId, templateName and formsCount.
     */
    public class InboxFormStatistic {


        @SerializedName("isDeleted")
        private boolean templateDeleted;

        /**
         * appId is read into a long, so ids beyond int range still fit.
         */
        @SerializedName("appId")
        private long templateId;

        @SerializedName("appName")
        private String templateName = "";

        @SerializedName("submitsCount")
        private int formsCount = 0;

        @SerializedName("groupByFieldValue")
        private String groupByFieldValue = "";

        @SerializedName("groupByFieldName")
        private String groupByFieldName = "";

        public int getFormsCount() {
            return formsCount;
        }

        public String getGroupByFieldName() {
            return groupByFieldName;
        }

        public String getGroupByFieldValue() {
            return groupByFieldValue;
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

        public void setGroupByFieldName(String groupByFieldName) {
            this.groupByFieldName = groupByFieldName;
        }

        public void setGroupByFieldValue(String groupByFieldValue) {
            this.groupByFieldValue = groupByFieldValue;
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
}
