package com.solrafen.norranex.ui.activities.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.preferences.AppPrefs;
import com.solrafen.norranex.utils.Utils;

/**
 * The unit distances are shown and searched in: "Kilometers" or "Miles", kept in the app
 * preferences; the summary names the unit chosen.
 */
public class DistanceUnitPreference extends ListPreference {

    private static final String[] UNITS = {"Kilometers", "Miles"};

    public DistanceUnitPreference(Context context) {
        super(context);
        init();
    }

    public DistanceUnitPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTitle(Utils.getLocalString("distanceUnitTitle", "Distance unit"));
        setDialogTitle(getTitle());
        setEntries(new CharSequence[]{
                Utils.getLocalString("kilometers", "Kilometers"),
                Utils.getLocalString("miles", "Miles")});
        setEntryValues(UNITS);
        setPersistent(false);
        setOnPreferenceChangeListener((preference, newValue) -> {
            prefs().setDistanceUnit((String) newValue);
            setValue((String) newValue);
            updateSummary();
            return false;
        });
        updateSummary();
    }

    private static AppPrefs prefs() {
        return NorranexApplication.getInstance().getAppModule().getAppPrefsProvider().getAppPrefs();
    }

    /**
     * Shows the unit kept in the preferences.
     */
    public void updateSummary() {
        String unit = prefs().getDistanceUnit();
        setValue(unit);
        int index = findIndexOfValue(unit);
        setSummary(index >= 0 ? getEntries()[index] : unit);
    }
}
