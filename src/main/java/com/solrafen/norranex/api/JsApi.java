package com.solrafen.norranex.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * What a web view's page may ask of the app, as the object "NorranexDroid": the folder its files
 * are kept in, and the device location, once or on every change. Location watches hold listeners
 * until unregisterListeners (the view pauses).
 */
public class JsApi {

    private final Context context;
    private final WebView webView;
    private final File workFolder;
    private final List<LocationListener> locationListeners = new ArrayList<>();

    public JsApi(Context context, WebView webView, File workFolder) {
        this.context = context;
        this.webView = webView;
        this.workFolder = workFolder;
    }

    /**
     * The path of the folder the page's files are kept in, or "" when it has none.
     */
    @JavascriptInterface
    public String getWorkFolder() {
        return workFolder == null ? "" : workFolder.getAbsolutePath();
    }

    /**
     * The last location the device knows, as JSON with latitude, longitude and accuracy (metres),
     * or "" when there is none or no permission.
     */
    @JavascriptInterface
    public String getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Timber.e(e, "No location permission for the web page");
        }
        return best == null ? "" : toJson(best);
    }

    /**
     * Calls the page's function of this name with each new location (the JSON of getLocation).
     */
    @JavascriptInterface
    @SuppressLint("MissingPermission")
    public void watchLocation(final String callback) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                final String script = callback + "(" + toJson(location) + ");";
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(script, null);
                    }
                });
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper());
            }
            synchronized (locationListeners) {
                locationListeners.add(listener);
            }
        } catch (SecurityException e) {
            Timber.e(e, "No location permission for the web page");
        }
    }

    /**
     * Stops every location watch.
     */
    public void unregisterListeners() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        synchronized (locationListeners) {
            for (LocationListener listener : locationListeners) {
                locationManager.removeUpdates(listener);
            }
            locationListeners.clear();
        }
    }

    private static String toJson(Location location) {
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("accuracy", location.getAccuracy());
        } catch (JSONException e) {
            Timber.e(e);
        }
        return json.toString();
    }
}
