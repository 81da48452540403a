/*
 * Holds a process-wide snapshot of device details: the Firebase installation ID, the
 * default-locale language and a display model name. The ID arrives asynchronously after
 * construction, while language and model are fixed when the single instance is first built.
 */
package com.solrafen.norranex.utils;

import android.content.Context;
import android.os.Build;

import com.google.firebase.installations.FirebaseInstallations;

import java.util.Locale;

import timber.log.Timber;

public class DeviceInfo {

    private static DeviceInfo instance;

    /**
     * Volatile because the completion callback may set it on another thread; null until the task
     * succeeds, and for good if it fails.
     */
    private volatile String deviceId;
    private final String deviceLanguage;
    private final String deviceModel;

    /**
     * Double-checked creation under the class lock; only the first call builds the instance, and
     * later calls return it whatever context they pass.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context);
                }
            }
        }
        return instance;
    }

    private DeviceInfo(Context context) {
        // Run where the task completes (at once for a known id): posted to the main thread, the id
        // was still null for the request that first asked for it.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(Runnable::run, task -> {
            if (task.isSuccessful()) {
                deviceId = task.getResult();
            } else {
                Timber.tag("Installations").e("Unable to get Installation ID");
            }
        });
        // Read once, so a later locale change is not reflected.
        deviceLanguage = Locale.getDefault().getLanguage();

        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        // Prefixes the manufacturer unless the model already contains it (case-sensitive), e.g.
        // manufacturer "Maker" and model "Tab 7" give "Maker Tab 7".
        if (!model.contains(manufacturer)) {
            model = String.format("%s %s", manufacturer, model);
        }
        deviceModel = model;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
