/*
 * Runs the device's location collection for the tracking sessions it is started with. It also
 * writes each fix into local storage and sends the stored fixes on a timer. Start and stop
 * intents, location callbacks and the sync timer all arrive on the main looper, so the sessions
 * map is read and changed from that thread. Work that touches storage or the network goes to one
 * background thread, which runs it in submission order. Every change to the session set recomputes
 * the shortest collection and sync periods, then re-registers the location request and the sync
 * timer with them.
 */
package com.solrafen.norranex.service.geotracking;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.norranex.forms.R;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.orm.GeotrackingLocationHelper;
import com.solrafen.norranex.config.database.orm.GeotrackingLocationRecord;
import com.solrafen.norranex.config.database.DataSourceUtils;
import com.solrafen.norranex.gcm.NotificationChannelType;
import com.solrafen.norranex.gcm.NotificationHelper;
import com.solrafen.norranex.utils.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Collects the device location for the running tracking sessions (one per data source) and
 * stores every fix; every sync period the stored fixes are sent by TrackingSynchronizer.
 * ACTION.START carries a TrackingSession; ACTION.STOP carries DATA_SOURCE_ID and closes that
 * data source's session. The service stops when no session is left. The data sources tracked are
 * known to the whole process; each change of them is posted on EventBus as TrackingStateChanged.
 */
public class TrackingService extends Service {

    /**
     * Intent action that, together with a TrackingSession extra, opens or replaces the session of
     * that session's data source.
     */
    public static final String ACTION_START = "com.solrafen.norranex.ACTION.START";
    /**
     * Intent action that closes the session named by EXTRA_DATA_SOURCE_ID.
     */
    public static final String ACTION_STOP = "com.solrafen.norranex.ACTION.STOP";
    public static final String EXTRA_DATA_SOURCE_ID = "DATA_SOURCE_ID";
    private static final int NOTIFICATION_ID = 100;
    /**
     * Static, so isRunning answers for the whole process. A copy-on-write set lets other threads
     * read it while the main thread adds and removes ids.
     */
    private static final Set<String> runningDataSources = new CopyOnWriteArraySet<>();

    /**
     * Posted when tracking of a data source starts or stops.
     */
    public static class TrackingStateChanged {
        /**
         * Start and stop post the same event, so receivers call isRunning to learn the new state.
         */
        public final String dataSourceId;

        public TrackingStateChanged(String dataSourceId) {
            this.dataSourceId = dataSourceId;
        }
    }

    /**
     * Whether a session of this data source is tracked now.
     */
    public static boolean isRunning(String dataSourceId) {
        return runningDataSources.contains(dataSourceId);
    }

    /**
     * Keyed by data source id, so a second start for the same id replaces the earlier session
     * instead of adding one.
     */
    private final Map<String, TrackingSession> sessions = new LinkedHashMap<>();
    /**
     * One thread, so inserts, session closes and syncs never overlap. Each runs after the tasks
     * queued before it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FusedLocationProviderClient locationClient;
    /**
     * Tracks whether startForeground was called, so it is called once and stopForeground only
     * undoes a real promotion.
     */
    private boolean foreground = false;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            if (result == null) {
                return;
            }
            // A batch can hold several fixes. Each is stored separately.
            for (Location location : result.getLocations()) {
                storeLocation(location);
            }
        }
    };

    /**
     * Reschedules itself. The period is read again on every run, so a session change takes effect
     * at the next round. A period of 0 ends the loop.
     */
    private final Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            // The sync is queued behind any pending inserts rather than run on the main thread.
            executor.execute(() -> TrackingSynchronizer.get().syncLocationToDynamoTable(getApplicationContext()));
            long period = getSyncPeriod();
            if (period > 0) {
                handler.postDelayed(this, period);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as an unknown action, so it only reaches the empty-session check.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_START.equals(action)) {
            TrackingSession session = TrackingSession.getExtra(intent);
            if (session != null) {
                startSession(session);
            }
        } else if (ACTION_STOP.equals(action)) {
            // The intent is non-null here because its action matched. An unknown or missing id
            // finds no session in stopSession and changes nothing.
            stopSession(intent.getStringExtra(EXTRA_DATA_SOURCE_ID));
        }
        // Reached by a stop of the last session, by a start without a session extra, and by
        // unknown actions. stopSelf(startId) does not stop the service if a newer start request
        // has arrived.
        if (sessions.isEmpty()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // If the process is killed, the system restarts the service and delivers the intent again.
        return START_REDELIVER_INTENT;
    }

    private void startSession(TrackingSession session) {
        sessions.put(session.getDatasourceId(), session);
        runningDataSources.add(session.getDatasourceId());
        EventBus.getDefault().post(new TrackingStateChanged(session.getDatasourceId()));
        // Promotion happens at most once. A session without a notification does not promote, so a
        // later session that wants one still can.
        if (session.isShowNotification() && !foreground) {
            startForeground(NOTIFICATION_ID, createNotification());
            foreground = true;
        }
        restartLocationUpdates();
        // Removing first keeps a single pending sync. The timer then counts from this start, not
        // from the earlier schedule.
        handler.removeCallbacks(syncRunnable);
        long period = getSyncPeriod();
        if (period > 0) {
            handler.postDelayed(syncRunnable, period);
        }
    }

    private void stopSession(String dataSourceId) {
        // A null or unknown id returns null, so no event, close query or sync follows.
        final TrackingSession session = sessions.remove(dataSourceId);
        if (session != null) {
            runningDataSources.remove(dataSourceId);
            EventBus.getDefault().post(new TrackingStateChanged(dataSourceId));
            // The close query and a final sync run in this order on the background thread, after
            // any inserts already queued for this session.
            executor.execute(() -> {
                try {
                    // A data source id that is not numeric throws NumberFormatException here. The
                    // catch logs it, and the sync below still runs.
                    DataSourceManager.getInstance().update(DataSourceUtils.getCloseActiveGeotrackingSessionQuery(
                            Integer.parseInt(session.getDatasourceId()), session.getStartTime(), session.getSessionId()));
                } catch (Exception e) {
                    Timber.e(e, "Cannot close the geotracking session");
                }
                TrackingSynchronizer.get().syncLocationToDynamoTable(getApplicationContext());
            });
        }
        if (sessions.isEmpty()) {
            stopTracking();
        } else {
            restartLocationUpdates();
        }
    }

    /**
     * The shortest collection and sync periods of the running sessions win.
     */
    private long getCollectionPeriod() {
        // Long.MAX_VALUE marks "no positive value seen". Zero or negative times are skipped. For
        // example, times 10000, 0 and 5000 give 5000, and no positive time gives 0.
        long period = Long.MAX_VALUE;
        for (TrackingSession s : sessions.values()) {
            if (s.getCollectionTime() > 0) {
                period = Math.min(period, s.getCollectionTime());
            }
        }
        return period == Long.MAX_VALUE ? 0 : period;
    }

    /**
     * Same rule as the collection period, applied to sync times. Sync times 60000 and 30000
     * schedule a sync every 30 s.
     */
    private long getSyncPeriod() {
        long period = Long.MAX_VALUE;
        for (TrackingSession s : sessions.values()) {
            if (s.getSyncTime() > 0) {
                period = Math.min(period, s.getSyncTime());
            }
        }
        return period == Long.MAX_VALUE ? 0 : period;
    }

    private void restartLocationUpdates() {
        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(this);
        }
        // The old registration is removed first, so the callback is never registered twice or left
        // on a stale interval.
        locationClient.removeLocationUpdates(locationCallback);
        long period = getCollectionPeriod();
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // With period 0 no interval is set, and the request keeps the library's default.
        if (period > 0) {
            request.setInterval(period).setFastestInterval(period);
        }
        try {
            // Callbacks are delivered on the main looper, the same thread that changes sessions.
            locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without permission the sessions stay registered, but no fix arrives until the next
            // restart of updates.
            Timber.e(e, "No location permission for geotracking");
        }
    }

    private void storeLocation(Location location) {
        // One record per running session. With two sessions, each fix is stored twice, each copy
        // carrying its own session, data source and table.
        for (TrackingSession session : sessions.values()) {
            final GeotrackingLocationRecord record = new GeotrackingLocationRecord();
            record.setUtcTime(location.getTime());
            record.setLatitude(location.getLatitude());
            record.setLongitude(location.getLongitude());
            record.setAccuracy(location.getAccuracy());
            record.setSpeed(location.getSpeed());
            // The mapping is copied, so later changes to the session's map do not reach a queued
            // record.
            record.setDataMapping(new HashMap(session.getMappedValues()));
            record.setSessionId(session.getSessionId());
            record.setDataSourceId(session.getDatasourceId());
            record.setUserId(session.getCustomerId());
            record.setDynamoTableName(session.getDynamoTableName());
            // A new helper for each insert, closed in finally. A failed insert is logged and that
            // fix is dropped.
            executor.execute(() -> {
                GeotrackingLocationHelper helper = new GeotrackingLocationHelper(getApplicationContext());
                try {
                    helper.insert(record);
                } catch (Exception e) {
                    Timber.e(e, "Cannot store a geotracking location");
                } finally {
                    helper.close();
                }
            });
        }
    }

    private Notification createNotification() {
        // Uses a notification channel where the platform supports one, and the channel-less
        // builder elsewhere.
        NotificationCompat.Builder builder = NotificationHelper.isNotificationChannelSupported()
                ? new NotificationCompat.Builder(this, NotificationHelper.getActiveChannelID(this, NotificationChannelType.SERVICE))
                : new NotificationCompat.Builder(this);
        return builder.setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(Utils.getLocalString("geotrackingNotificationTitle", "Location tracking"))
                .setContentText(Utils.getLocalString("geotrackingNotificationText", "Your location is being recorded"))
                .setOngoing(true)
                .build();
    }

    /**
     * Stops only the timer, location updates and foreground state. Sessions are cleared elsewhere,
     * and the service itself ends through stopSelf or onDestroy.
     */
    private void stopTracking() {
        handler.removeCallbacks(syncRunnable);
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        if (foreground) {
            // true also removes the ongoing notification.
            stopForeground(true);
            foreground = false;
        }
    }

    @Override
    public void onDestroy() {
        // Marks every remaining data source as not running and tells listeners. Unlike
        // stopSession, it queues no close query or sync.
        for (String dataSourceId : sessions.keySet()) {
            runningDataSources.remove(dataSourceId);
            EventBus.getDefault().post(new TrackingStateChanged(dataSourceId));
        }
        sessions.clear();
        stopTracking();
        // Tasks already queued still run, but no new ones are accepted.
        executor.shutdown();
        super.onDestroy();
    }
}
