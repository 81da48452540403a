/*
 * Turns a push message's data map into one call to the subclass's sendNotification. process reads
 * string entries, drops a message that has no id, parses the app id, defaults a missing app name
 * to an empty string and logs the values before handing them off.
 */
package com.solrafen.norranex.gcm.messages;

import android.content.Context;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public abstract class AbstractCommonPush implements PushMessage {
    public abstract void sendNotification(Context context, String id, String title, String text,
                                          String icon, long appId, String appName, String appType);

    @Override
    public void process(Context context, Map data) {
        // A missing id ends processing with no log and no notification; every other entry may be
        // null and is passed on unchanged.
        String id = (String) data.get("id");
        if (id == null) {
            return;
        }
        // Each entry is cast to String, so a value of another type throws ClassCastException here.
        String title = (String) data.get("payload");
        String text = (String) data.get("url");
        String icon = (String) data.get("image");
        String appIdStr = (String) data.get("appId");
        String appType = (String) data.get("appType");

        // appId stays 0 when the entry is absent or blank. A non-numeric or out-of-long-range value
        // is logged and also leaves appId at 0.
        long appId = 0;
        if (StringUtils.isNotBlank(appIdStr)) {
            try {
                appId = Long.parseLong(appIdStr);
            } catch (NumberFormatException e) {
                Timber.w(e, "Invalid appId: " + appIdStr);
            }
        }
        String appName = "";
        if (data.get("appName") != null) {
            appName = (String) data.get("appName");
        }
        Timber.i("Notification received (new API): " + title + ", id: " +
                id + ", url: " + text + ", imageUrl: " + icon);
        sendNotification(context, id, title, text, icon, appId, appName, appType);
    }
}
