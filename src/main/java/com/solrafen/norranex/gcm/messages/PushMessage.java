package com.solrafen.norranex.gcm.messages;

import android.content.Context;

import java.util.Map;

/**
 * One kind of push message; process handles its data payload.
 */
public interface PushMessage {
    void process(Context context, Map data);
}
