/*
 * Static helpers that check whether notification channels exist on this Android version, create a
 * channel for a NotificationChannelType the first time it is asked for, and pick the ID a
 * notification is posted under. NorranexNotification.Builder calls getActiveChannelID on Android O
 * and later, and getNotificationId on every build.
 */
package com.solrafen.norranex.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.norranex.forms.R;

import timber.log.Timber;

public abstract class NotificationHelper {

	public static boolean isNotificationChannelSupported(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}


    @RequiresApi(api = Build.VERSION_CODES.O)
	public static String getActiveChannelID(Context context, NotificationChannelType channelType) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final String channelID = channelType.getValue();
        final NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelID);

        // An existing channel is returned unchanged. Any importance or visibility set below
        // therefore only takes effect on devices where the channel has not been created yet.
        if (notificationChannel != null) {
           return channelID;
        }

        Timber.d("Create new channel = %s", channelID);

        // Types not matched here, such as REMINDER or REPORTS, fall through to getDefaultChannel.
        switch (channelType) {
			case SERVICE:
				notificationManager.createNotificationChannel(getServiceChannel(context));
				break;
			case PUSH:
				notificationManager.createNotificationChannel(getPushChannel(context));
				break;
			case OFFLINE_SUBMIT:
				notificationManager.createNotificationChannel(getOfflineSubmitChannel(context));
				break;
			default:
				notificationManager.createNotificationChannel(getDefaultChannel(context));
				break;
		}

        return channelID;
	}


	@RequiresApi(api = Build.VERSION_CODES.O)
	static NotificationChannel getDefaultChannel(Context context) {
		// High importance, also used for the push and offline-submit channels, lets notifications
		// make a sound and pop up as heads-up.
		int importance = NotificationManager.IMPORTANCE_HIGH;

		return new NotificationChannel(NotificationChannelType.DEFAULT.getValue(),
				context.getResources().getString(R.string.default_notification_channel_name), importance);
	}

	static int getNotificationId(Context context, NotificationChannelType channelType) {
		int idNotification;
		// For example, two SERVICE notifications both get 100, and the second replaces the first
		// on screen.
		switch (channelType) {
			case OFFLINE_SUBMIT:
				idNotification = 101;
				break;
			case SERVICE:
				idNotification = 100;
				break;
			case DEFAULT:
			default:
				idNotification = NotificationIdGenerator.nextID(context);
				break;
		}
		return idNotification;
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	static NotificationChannel getOfflineSubmitChannel(Context context) {
		int importance = NotificationManager.IMPORTANCE_HIGH;

		return new NotificationChannel(NotificationChannelType.OFFLINE_SUBMIT.getValue(),
				context.getResources().getString(R.string.offline_submit_notification_channel_name), importance);
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	static NotificationChannel getPushChannel(Context context) {
		int importance = NotificationManager.IMPORTANCE_HIGH;

		NotificationChannel pushChannel = new NotificationChannel(NotificationChannelType.PUSH.getValue(),
				context.getResources().getString(R.string.push_notification_channel_name), importance);
		// The push channel also shows a launcher badge and hides message content on a secure lock
		// screen.
		pushChannel.setShowBadge(true);
		pushChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		return pushChannel;
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	static NotificationChannel getServiceChannel(Context context) {
		// Service notifications use default importance: they are audible but do not pop up as
		// heads-up.
		int importance = NotificationManager.IMPORTANCE_DEFAULT;

		return new NotificationChannel(NotificationChannelType.SERVICE.getValue(),
				context.getResources().getString(R.string.service_notification_channel_name), importance);
	}

}
