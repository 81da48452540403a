/*
 * Builds and posts a single Android notification. Builder collects the text, icon, sound, progress
 * and actions. build() then gets a channel and a notification ID from NotificationHelper and wraps
 * a configured NotificationCompat.Builder. show() posts it at most once, and cancel() removes it
 * and allows it to be shown again.
 */
package com.solrafen.norranex.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.DrawableRes;
import androidx.core.app.NotificationCompat;

import com.norranex.forms.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Class for notification displaying.
 * Is used as wrapper for Android {@link #mBuilder} and {@link android.app.NotificationManager}
 */
public class NorranexNotification {

	public static class Builder {

		private final Context context;
		private final NotificationChannelType channelType;
		private String title = null;
		private String message = null;
		private boolean isOngoing;

		private Uri sound = null;
		boolean isAutoCancel = false;
		boolean isShowWhen = false;
		@DrawableRes
		private int smallIconId = R.drawable.notification_icon;
		boolean showIndeterminateProgress = false;
		private PendingIntent contentIntent = null;
		private Bitmap customImage;
		/**
		 * Callers fill this raw list directly, and build() casts every element to
		 * NotificationCompat.Action, so it must hold only those.
		 */
		public ArrayList notificationActions = new ArrayList();
		private int accentColor = 0;
		/**
		 * Asks for both the system default sound and vibration unless this mask is changed.
		 */
		private int notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;


	    public Builder(Context context, NotificationChannelType channelType) {
			this.context = context;
			this.channelType = channelType;
		}

		/**
		 * On Android O and later the builder is bound to a channel, which NotificationHelper
		 * creates on first use. Older versions use the constructor without a channel.
		 */
		private NotificationCompat.Builder createNotificationBuilder(Context context, NotificationChannelType channelType) {
            NotificationCompat.Builder notificationBuilder;

            if (NotificationHelper.isNotificationChannelSupported()) {
                String channelID = NotificationHelper.getActiveChannelID(context, channelType);

                notificationBuilder = new NotificationCompat.Builder(context, channelID);
            } else {
                notificationBuilder = new NotificationCompat.Builder(context);
            }

            return notificationBuilder;
        }

		public NorranexNotification build() {
			// A null result means nothing was built. For example, setMessage("") or a missing
			// context leaves the caller with no notification to show, so callers must check for
			// null.
			if (context == null || StringUtils.isEmpty(message)) {
				return null;
			}
            NotificationCompat.Builder mBuilder = createNotificationBuilder(context, channelType);
            // The timestamp is taken at build time and is displayed only if isShowWhen was set.
            mBuilder.setSmallIcon(smallIconId)
					.setContentIntent(contentIntent)
					.setAutoCancel(this.isAutoCancel)
					.setDefaults(this.notificationDefaults)
					.setShowWhen(isShowWhen)
					.setWhen(Calendar.getInstance().getTimeInMillis());

			if (this.isOngoing) {
				mBuilder.setOngoing(true);
			}

			if (sound != null) {
				mBuilder.setSound(sound);
			} else {
				mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + "notification"));
			}

			if (showIndeterminateProgress) {
				mBuilder.setProgress(0, 0, true);
			}
			for (NotificationCompat.Action action : (ArrayList<NotificationCompat.Action>) notificationActions) {
				mBuilder.addAction(action);
			}

			// Without a title, a custom layout holds only the message, plus the image if one was
			// set, and the decorated style keeps the system header around it. With a title, the
			// standard title, text and large icon are used instead.
			if (title == null) {
				RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_view_normal);
				rv.setTextViewText(R.id.notification_msg, message);
				if (customImage != null) {
					rv.setImageViewBitmap(R.id.notification_img, customImage);
					rv.setViewVisibility(R.id.notification_img, View.VISIBLE);
				}

				mBuilder.setCustomContentView(rv).setStyle(new NotificationCompat.DecoratedCustomViewStyle());
			} else {
				mBuilder.setContentTitle(title)
						.setLargeIcon(this.customImage)
						.setContentText(message);
			}

			// Priority matters only before channels exist, because on O and later the channel's
			// importance decides. Types not listed here keep the default priority.
			if (!NotificationHelper.isNotificationChannelSupported()) {
				switch (channelType) {
					case SERVICE:
					case PUSH:
					case REMINDER:
					case REPORTS:
					case OFFLINE_SUBMIT:
					case DEFAULT:
						mBuilder.setPriority(Notification.PRIORITY_HIGH);
						break;
				}
			}

			// SERVICE and OFFLINE_SUBMIT get fixed IDs, so a new notification of either type
			// replaces the previous one. Other types get their ID from NotificationIdGenerator on
			// each build.
			final int notificationId = NotificationHelper.getNotificationId(context, channelType);

            return new NorranexNotification(mBuilder, notificationId);
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setOngoing(boolean isOngoing) {
			this.isOngoing = isOngoing;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}


		public Builder showIndeterminateProgress() {
			this.showIndeterminateProgress = true;
			return this;
		}

	}

	private NotificationCompat.Builder mBuilder;
	private int notificationID;
	private boolean isShown = false;

	private NorranexNotification(NotificationCompat.Builder builder, int notificationID) {
		mBuilder = builder;
		this.notificationID = notificationID;
	}

	public void cancel(Context context) {
		Timber.d("Cancel notification");
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mNotificationManager != null) {
			mNotificationManager.cancel(notificationID);
		}
		// The flag is cleared even when no manager was found, so a later show() will try to post
		// again.
		isShown = false;
	}


	public boolean isShown() {
		return isShown;
	}


	public void show(Context context) {
		Timber.d("Show notification");
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting happens once: a second show() does nothing until cancel() clears the flag. If no
		// manager is available, the flag stays false.
		if (!isShown) {
			if (mNotificationManager != null) {
				mNotificationManager.notify(notificationID, mBuilder.build());
				isShown = true;
			}
		}
	}
}
