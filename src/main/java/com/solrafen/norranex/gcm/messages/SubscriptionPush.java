/*
 * Implements PushMessage with a process method that ignores its arguments.
 */
package com.solrafen.norranex.gcm.messages;

import android.content.Context;

import java.util.Map;

public final class SubscriptionPush implements PushMessage {

    public void process(Context context, Map data) {

    }
}
