/*
 * Reads the device location through the fused location provider, either once at high accuracy or
 * every ten seconds at balanced power. Both paths end in onLocation, which stores the location,
 * posts it on the default EventBus and queues a reverse-geocoding job on one background thread
 * that fills lastAddress. subscribeToUpdates and unsubscribeToUpdates share one callback object
 * and the subscribed flag under the instance lock. Because the address arrives later,
 * getLastAddress may still describe an earlier location than getLastLocation.
 */
package com.solrafen.norranex.application.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.solrafen.norranex.application.BusMessages;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;
import timber.log.Timber;

/**
 * Follows the device location through the fused location provider. Every new location is kept as
 * the last one, posted as BusMessages.UpdateLocation, and turned into an address in the
 * background.
 */
public class LocationStrategy {

    private static final String PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final long UPDATE_INTERVAL_MS = 10_000L;

    private final Context context;
    /**
     * A single thread runs geocoding jobs one at a time in the order the locations arrived, so a
     * later result overwrites an earlier one.
     */
    private final ExecutorService geocoder = Executors.newSingleThreadExecutor();
    private FusedLocationProviderClient client;
    /**
     * Volatile because the geocoder thread writes lastAddress while callers on other threads read
     * both fields.
     */
    private volatile Location lastLocation;
    private volatile Address lastAddress;
    private boolean subscribed;

    /**
     * Kept as a field because removeLocationUpdates needs the same callback object that
     * requestLocationUpdates registered.
     */
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            if (result != null && result.getLastLocation() != null) {
                onLocation(result.getLastLocation());
            }
        }
    };

    LocationStrategy(Context context) {
        this.context = context;
    }

    /**
     * Asks for the location permission when it is missing.
     *
     * @return true when the app may read the location
     */
    public Single<Boolean> checkLocation(final RxPermissionDispatcherActivity activity) {
        if (isGranted()) {
            return Single.just(true);
        }
        // Completable.fromObservable ignores the subject's items and waits only for it to
        // complete; the answer is then read again from isGranted, so a denied request yields false
        // rather than an error.
        PublishSubject subject = PublishSubject.create();
        activity.setSubjectForPermission(PERMISSION, subject);
        activity.doPermissionsRequest(new String[]{PERMISSION});
        return Completable.fromObservable(subject).toSingle(this::isGranted);
    }

    /**
     * Asks for one fresh location; does nothing without the permission.
     */
    @SuppressLint("MissingPermission")
    public void singleUpdate() {
        if (!isGranted()) {
            return;
        }
        // setNumUpdates(1) ends this request after one result, so the throwaway callback is never
        // removed by hand.
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(1);
        getClient().requestLocationUpdates(request, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                if (result != null && result.getLastLocation() != null) {
                    onLocation(result.getLastLocation());
                }
            }
        }, Looper.getMainLooper());
    }

    /**
     * Follows the location until unsubscribeToUpdates; does nothing without the permission or
     * when already following.
     */
    @SuppressLint("MissingPermission")
    public synchronized void subscribeToUpdates() {
        // The flag keeps repeated calls from issuing further requests for the same callback.
        if (subscribed || !isGranted()) {
            return;
        }
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(UPDATE_INTERVAL_MS);
        getClient().requestLocationUpdates(request, callback, Looper.getMainLooper());
        subscribed = true;
    }

    public synchronized void unsubscribeToUpdates() {
        if (!subscribed) {
            return;
        }
        getClient().removeLocationUpdates(callback);
        subscribed = false;
    }

    /**
     * @return the last location received, or null when none has been
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * @return the address of the last location, or null when it is not known (yet)
     */
    public Address getLastAddress() {
        return lastAddress;
    }

    private boolean isGranted() {
        return ContextCompat.checkSelfPermission(context, PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Created on first use and reused, so subscribe and unsubscribe talk to the same client.
     */
    private synchronized FusedLocationProviderClient getClient() {
        if (client == null) {
            client = LocationServices.getFusedLocationProviderClient(context);
        }
        return client;
    }

    private void onLocation(final Location location) {
        lastLocation = location;
        EventBus.getDefault().post(new BusMessages.UpdateLocation(location));
        // Without a geocoder backend the location is still stored and posted, but lastAddress
        // keeps its previous value.
        if (!Geocoder.isPresent()) {
            return;
        }
        geocoder.execute(() -> {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    lastAddress = addresses.get(0);
                }
            } catch (IOException | IllegalArgumentException e) {
                Timber.e(e, "No address for the location");
            }
        });
    }
}
