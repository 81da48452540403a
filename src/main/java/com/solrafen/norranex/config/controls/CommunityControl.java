/*
 * Holds the settings of the community screen as plain fields that the screen reads through its
 * getters; building it sets only the control id, and everything else keeps its defaults until the
 * setters are called.
 */
package com.solrafen.norranex.config.controls;

/**
 * Screen of the discussions of the app community; the explanation is shown before the first visit.
 */
public class CommunityControl extends NorranexButton {
    /**
     * Starts false until setDisableAddDiscussions changes it.
     */
    private boolean disableAddDiscussions;
    /**
     * The title and message start empty rather than null, so a caller can test isEmpty() without a
     * null check.
     */
    private String explainCommunityTitle = "";
    private String explainCommunityMessage = "";

    public CommunityControl(String controlId) {
        setControlId(controlId);
    }

    public boolean getDisableAddDiscussions() {
        return disableAddDiscussions;
    }

    public void setDisableAddDiscussions(boolean disableAddDiscussions) {
        this.disableAddDiscussions = disableAddDiscussions;
    }

    public String getExplainCommunityTitle() {
        return explainCommunityTitle;
    }

    public void setExplainCommunityTitle(String explainCommunityTitle) {
        this.explainCommunityTitle = explainCommunityTitle;
    }

    public String getExplainCommunityMessage() {
        return explainCommunityMessage;
    }

    public void setExplainCommunityMessage(String explainCommunityMessage) {
        this.explainCommunityMessage = explainCommunityMessage;
    }
}
