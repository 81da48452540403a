package com.solrafen.norranex.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Hands out notification ids that keep growing across restarts, so notifications do not replace
 * each other. Ids start above 101 (the fixed SERVICE and OFFLINE_SUBMIT ids) and wrap back there.
 */
class NotificationIdGenerator {

	private static final String PREFERENCES = "notification_ids";
	private static final String KEY_LAST_ID = "last_id";
	private static final int FIRST_ID = 102;

	private NotificationIdGenerator() {
	}

	static synchronized int nextID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		int last = preferences.getInt(KEY_LAST_ID, FIRST_ID - 1);
		int next = last == Integer.MAX_VALUE ? FIRST_ID : last + 1;
		preferences.edit().putInt(KEY_LAST_ID, next).apply();
		return next;
	}
}
