package com.solrafen.norranex.config.controls;

/**
 * Screen of one discussion of the community.
 */
public class CommunityQuestionControl extends NorranexButton {

    public CommunityQuestionControl(String controlId) {
        setControlId(controlId);
    }
}
