package com.solrafen.norranex.service.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solrafen.norranex.config.database.orm.AlarmRecord;
import com.solrafen.norranex.ui.activities.AlarmActivity;

/**
 * Schedules reminder alarms with the system AlarmManager: each alarm opens AlarmActivity, with
 * the record under "alarm" and the snooze count under "snooze-number". One pending alarm is kept
 * per record id.
 */
public final class NorranexAlarmManager {

    static final long SNOOZE_INTERVAL_MILLIS = 5 * 60 * 1000L;

    private NorranexAlarmManager() {
    }

    static Intent createAlarmIntent(Context context, AlarmRecord alarm, int snoozeNumber) {
        Intent intent = new Intent(context, AlarmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("alarm", alarm);
        intent.putExtra("snooze-number", snoozeNumber);
        return intent;
    }

    private static PendingIntent createPendingIntent(Context context, Intent intent, int flags) {
        return PendingIntent.getActivity(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private static Intent identifyingIntent(Context context, AlarmRecord alarm) {
        // Alarms of different records differ by their data, so they do not replace each other.
        Intent intent = new Intent(context, AlarmActivity.class);
        intent.setAction("com.solrafen.norranex.ALARM." + alarm.getId());
        return intent;
    }

    /**
     * Rings the alarm again after the snooze interval, carrying the given snooze count.
     */
    public static void snoozeAlarm(Context context, AlarmRecord alarm, int snoozeNumber) {
        Intent intent = createAlarmIntent(context, alarm, snoozeNumber);
        intent.setAction(identifyingIntent(context, alarm).getAction());
        PendingIntent pendingIntent = createPendingIntent(context, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + SNOOZE_INTERVAL_MILLIS, pendingIntent);
    }

    /**
     * Brings the schedule in line with the record: an inactive alarm loses its pending ring.
     */
    public static void updateAlarm(Context context, AlarmRecord alarm) {
        if (alarm.isActive()) {
            return;
        }
        PendingIntent pendingIntent = createPendingIntent(context, identifyingIntent(context, alarm), PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
