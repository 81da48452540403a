package com.solrafen.norranex.ui.activities.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.preferences.AppPrefs;
import com.solrafen.norranex.utils.Utils;

/**
 * The location the app searches around: the device's current location, or an address the user
 * chose (LocationSettingsActivity); the summary says which.
 */
public class LocationPreference extends Preference {

    public LocationPreference(Context context) {
        super(context);
        init();
    }

    public LocationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTitle(Utils.getLocalString("locationTitle", "Location"));
        updateSummary();
    }

    public void updateSummary() {
        AppPrefs prefs = NorranexApplication.getInstance().getAppModule().getAppPrefsProvider().getAppPrefs();
        if (prefs.getUseCurrentLocation()) {
            setSummary(Utils.getLocalString("currentLocation", "Current location"));
        } else {
            setSummary(LocationSettingsActivity.getAddressLine(prefs.getCurrentAddress()));
        }
    }
}
