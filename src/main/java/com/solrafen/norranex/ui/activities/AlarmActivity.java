/*
 * Full-screen reminder screen shown for a serialized AlarmRecord passed in the intent. onCreate
 * fills in the texts and prepares the ringtone, vibrator and notification manager. onStart plays
 * sound, and vibration when allowed, and arms a 30-second timeout; onStop silences them. When the
 * timeout fires, an ALARM-type record is snoozed up to three times. After that, and for the other
 * types, a missed-reminder notification is posted under the alarm's id. The Snooze and Stop
 * buttons cancel the timeout and that notification before finishing.
 */
package com.solrafen.norranex.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norranex.forms.R;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.database.orm.AlarmHelper;
import com.solrafen.norranex.config.database.orm.AlarmRecord;
import com.solrafen.norranex.service.alarms.NorranexAlarmManager;
import com.solrafen.norranex.utils.DateTimeUtils;
import com.solrafen.norranex.utils.NotificationBuilder;

import java.sql.SQLException;
import java.util.Calendar;

public class AlarmActivity extends Activity {

    AlarmRecord activeAlarm;
    private NotificationManager notificationManager;
    private boolean isVibrate = false;
    private Vibrator vibrator;
    private Ringtone ringtone;
    /**
     * Bound to the main looper, so the timeout runs on the UI thread and can call finish directly.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeIsUpRunnable = new Runnable() {
        @Override
        public void run() {
            timeIsUp();
        }
    };

    public AlarmActivity() {
    }

    private void startAlarm() {
        startRingtone();
        if (isVibrate) {
            startVibrate();
        }
        // Removing any pending timeout first means a second onStart restarts the 30-second window
        // instead of queuing another timeIsUp.
        uiHandler.removeCallbacks(timeIsUpRunnable);
        uiHandler.postDelayed(timeIsUpRunnable, 30 * 1000);
    }

    private void startRingtone() {
        if (ringtone != null) {
            ringtone.play();
        }
    }

    private void startVibrate() {
        if (vibrator != null) {
            // Android reads this array as alternating off and on durations in milliseconds. The
            // repeat index 0 loops the whole pattern until cancel is called in stopVibrate.
            long[] pattern = {0, 100, 100, 100, 100, 100, 100, 100, 300, 100, 100, 100, 100, 300, 300, 100, 100,
                    300, 100, 300, 100, 300, 300};
            vibrator.vibrate(pattern, 0);
        }
    }

    private void stopAlarm() {
        stopRingtone();
        if (isVibrate) {
            stopVibrate();
        }
    }

    private void stopRingtone() {
        if (ringtone != null) {
            ringtone.stop();
        }
    }

    private void stopVibrate() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    private void timeIsUp() {
        boolean needToNotify = false;
        // The snooze count comes from the intent extra and defaults to 0. Worked example: values
        // 0, 1 and 2 reschedule with 1, 2 and 3. A value of 3 or more posts the missed-reminder
        // notification instead.
        switch (activeAlarm.getType()) {
            case ONE_SHOT:
            case REPEATBLE:
                needToNotify = true;
                break;
            case ALARM:
                int snoozeNumber = getIntent().getIntExtra("snooze-number", 0);
                if (snoozeNumber < 3) {
                    NorranexAlarmManager.snoozeAlarm(this, activeAlarm, snoozeNumber + 1);
                } else {
                    needToNotify = true;
                }
                break;
        }
        if (needToNotify) {
            Notification notification = NotificationBuilder
                    .build(
                            this,
                            R.drawable.notification_icon,
                            DateTimeUtils.convertDateToLocalString(Calendar.getInstance().getTime(), DataType.DATETIME) + " " + activeAlarm.getName(),
                            "Missed reminder",
                            activeAlarm.getDescription(),
                            Uri.parse("android.resource://" + this.getPackageName() + "/raw/notification"),
                            System.currentTimeMillis(),
                            null,
                            true
                    );
            // The alarm id is the notification id, which lets both button handlers remove this
            // notification with cancel.
            notificationManager.notify(activeAlarm.getId(), notification);
        }
        finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_activity_layout);

        // The intent must carry a serializable "alarm" extra; every later step reads activeAlarm.
        activeAlarm = (AlarmRecord) getIntent().getExtras().getSerializable("alarm");

        TextView reminderName = findViewById(R.id.reminder_name);
        TextView reminderText = findViewById(R.id.reminder_text);
        TextView appName = findViewById(R.id.app_name);
        TextView curDate = findViewById(R.id.cur_date);
        TextView curTime = findViewById(R.id.cur_time);
        Button buttonSnooze = findViewById(R.id.button_snooze);
        Button buttonStop = findViewById(R.id.button_stop);


        curDate.setText(DateTimeUtils.convertDateToLocalString(Calendar.getInstance().getTime(), DataType.DATE));
        curTime.setText(DateTimeUtils.convertDateToLocalString(Calendar.getInstance().getTime(), DataType.TIME));


        appName.setText(activeAlarm.getAppName());
        reminderName.setText(activeAlarm.getName());
        reminderText.setText(activeAlarm.getDescription());
        // Vibration needs both the VIBRATE permission and the record's own vibrate flag. Both
        // stopAlarm and startAlarm check this value.
        isVibrate = checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED
                && activeAlarm.isVibrate();
        buttonSnooze.setOnClickListener(new SnoozeClickListener());
        buttonStop.setOnClickListener(new StopClickListener());
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // ringtone stays null if RingtoneManager returns none, and startRingtone and stopRingtone
        // then do nothing.
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(activeAlarm.getRingtoneUri()));
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startAlarm();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAlarm();
    }

    private class SnoozeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            uiHandler.removeCallbacks(timeIsUpRunnable);
            notificationManager.cancel(activeAlarm.getId());
            stopAlarm();

            // Unlike the timeout path, the current count is passed on unchanged, so a manual
            // snooze does not use up one of the automatic snoozes.
            int snoozeNumber = getIntent().getIntExtra("snooze-number", 0);
            NorranexAlarmManager.snoozeAlarm(AlarmActivity.this, activeAlarm, snoozeNumber);
            finish();
        }
    }

    private class StopClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            uiHandler.removeCallbacks(timeIsUpRunnable);
            notificationManager.cancel(activeAlarm.getId());

            // Only a ONE_SHOT record is marked inactive and saved. A failed database update is
            // printed, and the scheduler update is skipped. The helper is closed either way.
            if (activeAlarm.getType() == AlarmRecord.Type.ONE_SHOT) {
                activeAlarm.setActive(false);

                AlarmHelper alarmHelper = new AlarmHelper(AlarmActivity.this);
                try {
                    alarmHelper.updateAlarm(activeAlarm);
                    NorranexAlarmManager.updateAlarm(AlarmActivity.this, activeAlarm);
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    alarmHelper.close();
                }
            }
            stopAlarm();
            finish();
        }
    }

}
