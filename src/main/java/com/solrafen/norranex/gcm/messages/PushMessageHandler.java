package com.solrafen.norranex.gcm.messages;

import android.content.Context;

import java.util.Map;

/**
 * Picks the push message kind from the "type" entry of the data payload: "update",
 * "subscription", or none for the common notification push.
 */
public final class PushMessageHandler {

    private static final String KEY_TYPE = "type";

    private PushMessageHandler() {
    }

    /**
     * @return false when there is no payload or its type is unknown, so nothing was handled
     */
    public static boolean processMessage(Context context, Map<String, String> data) {
        if (data == null || data.isEmpty()) {
            return false;
        }
        PushMessage message = createMessage(data.get(KEY_TYPE));
        if (message == null) {
            return false;
        }
        message.process(context, data);
        return true;
    }

    static PushMessage createMessage(String type) {
        if (type == null || type.isEmpty()) {
            return new CommonPush();
        }
        switch (type) {
            case "update":
                return new UpdatePush();
            case "subscription":
                return new SubscriptionPush();
            default:
                return null;
        }
    }
}
