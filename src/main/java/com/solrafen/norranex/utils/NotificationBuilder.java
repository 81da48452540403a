package com.solrafen.norranex.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.solrafen.norranex.gcm.NotificationChannelType;
import com.solrafen.norranex.gcm.NotificationHelper;

/**
 * Builds a plain notification on the app's default channel.
 */
public final class NotificationBuilder {

    private NotificationBuilder() {
    }

    /**
     * @param ticker        the text announced when the notification arrives
     * @param sound         played on devices without channels; channels bring their own sound
     * @param contentIntent run when the notification is tapped; may be null
     */
    public static Notification build(Context context, int smallIcon, String ticker, String title, String text,
            Uri sound, long when, PendingIntent contentIntent, boolean autoCancel) {
        NotificationCompat.Builder builder;
        if (NotificationHelper.isNotificationChannelSupported()) {
            builder = new NotificationCompat.Builder(context,
                    NotificationHelper.getActiveChannelID(context, NotificationChannelType.DEFAULT));
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        return builder.setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setSound(sound)
                .setWhen(when)
                .setShowWhen(true)
                .setContentIntent(contentIntent)
                .setAutoCancel(autoCancel)
                .build();
    }
}
