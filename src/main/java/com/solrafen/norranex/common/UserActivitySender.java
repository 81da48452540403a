package com.solrafen.norranex.common;

import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.network.NewNorranexRequestor;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Reports what the user does in the app (for example a tab click) to the server through the
 * requestor's postActions call, as a one-action XML list.
 */
public final class UserActivitySender {

    private UserActivitySender() {
    }

    public static void sendActivity(String actionType, String targetId) {
        String xml = "<actions><action type=\"" + StringEscapeUtils.escapeXml11(actionType)
                + "\" id=\"" + StringEscapeUtils.escapeXml11(targetId)
                + "\" time=\"" + System.currentTimeMillis() + "\"/></actions>";
        UserLoginInfo userInfo = GlobalApplication.getInstance().getUserInfo();
        NewNorranexRequestor.getSharedInstance().postActions(xml, userInfo.getID());
    }
}
