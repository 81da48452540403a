/*
 * Per-key app preferences backed by a private SharedPreferences file named "appInfo" + key. Simple
 * flags and values are read and written directly on that file. Addresses, the current location and
 * address, per-form submission counts, per-control input history and the synchronized local data
 * source list are stored as JSON through property helpers. The constructor builds every helper
 * with one Gson that leaves Bundle values out of serialization, and it also opens a settings file
 * in app storage tied to the raw key.
 */
package com.solrafen.norranex.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.utils.LocationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppPrefs extends VersionedPrefs {
    private static final String PREFERENCES_KEY = "acceptedCookies";
    /**
     * Set to true on every setAcceptedCookies call, recording that a choice was made whatever its
     * value.
     */
    private static final String COOKIES_WAS_CHOOSED_KEY = "choosed_cookies";
    private static final String COMMUNITY_TAB_FIRST_QUERY = "communityTabOpened";
    private static final String DISTANCE_UNIT = "distanceUnit";

    /**
     * Appended to a control name to form its history key; for example, "email" gives
     * "email_history".
     */
    private static final String HISTORY_SUFFIX = "_history";

    private static final String USE_CURRENT_LOCATION = "useCurrentLocation";

    /**
     * initialKey is the raw key that getKey returns, while key is the prefixed file name. For
     * example, "42" opens the file "appInfo42", and getKey still returns "42".
     */
    private String initialKey;
    private final String key;

    private final MultiListProperty inputHistoryProperty;
    private final ListProperty addresses;
    private final ObjectProperty currentLocation;
    private final ObjectProperty currentAddress;

    private final Context applicationContext;
    private final ObjectProperty formSubmissionLimit;
    private FileSettings persistentSettings;

    public AppPrefs(@NonNull Context context, String key) {
        super();
        this.initialKey = key;
        this.key = makePrefsName(key);
        // Holding the application context rather than the caller's context avoids keeping an
        // Activity alive as long as this object.
        this.applicationContext = context.getApplicationContext();
        Gson gson = getGson();
        this.addresses = new ListProperty(this, gson, "addresses",
                Address.class, new TypeToken<ArrayList<Address>>() {
        }.getType());
        this.currentAddress = new ObjectProperty(this, gson, "currentAddress", new TypeToken<Address>() {
        });
        this.currentLocation = new ObjectProperty(this, gson, "currentLocation", new TypeToken<Location>() {
        });
        this.formSubmissionLimit = new ObjectProperty(this, gson, "formSubmissionLimit",
                new TypeToken<HashMap<String, Integer>>() {
                });

        File settingsFile = InternalStorageProvider.getInstance().getAppStorage().root().newFile("settings", 2);
        // Here key is the constructor parameter, which shadows the field, so FileSettings gets the
        // raw key rather than the "appInfo" name.
        persistentSettings = new FileSettings(settingsFile, key, gson);
        inputHistoryProperty = new MultiListProperty(this, gson, String.class, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    private Gson getGson() {
        return new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return clazz.getName().equals(Bundle.class.getName());
            }
        }).setVersion(4.0).create();
    }

    /**
     * Built anew, with a fresh Gson, on each call; both the getter and the setter for key
     * "localDsSync" go through it.
     */
    private ListProperty getLocalDsSyncListProperty() {
        return new ListProperty(this, getGson(), "localDsSync", Long.class, new TypeToken<ArrayList<Long>>() {
        }.getType());
    }

    private static String makePrefsName(String key) {
        return "appInfo" + key;
    }

    public void addAddress(Address address) {
        addresses.add(address);
    }

    public void deleteAddress(Address address) {
        addresses.delete(address);
    }

    public List getAddresses() {
        return addresses.all();
    }

    /**
     * Falls back to the address for getCurrentLocation, which itself falls back to the default
     * location. With nothing stored, the address therefore comes from
     * LocationUtils.getDefaultLocation().
     */
    public Address getCurrentAddress() {
        Address address = (Address) this.currentAddress.get();
        return address == null ? LocationUtils.getAddressByLocation(getCurrentLocation()) : address;
    }

    @NonNull
    public Location getCurrentLocation() {
        Location location = (Location) currentLocation.get();
        return location == null ? LocationUtils.getDefaultLocation() : location;
    }

    public String getDistanceUnit() {
        return getSharedPreferences().getString(DISTANCE_UNIT, "Kilometers");
    }

    public int getFormSubmissionCount(@NonNull String formId) {
        HashMap<String, Integer> count = (HashMap<String, Integer>) formSubmissionLimit.get();
        // A missing map and a missing entry both count as 0. For example, a stored {"f1":3} gives
        // 3 for "f1" and 0 for "f2".
        return count == null || count.get(formId) == null ? 0 : count.get(formId);
    }

    @NonNull
    public List getHistoryForControl(@NonNull String controlName) {
        return inputHistoryProperty.get(controlName + HISTORY_SUFFIX);
    }

    @Override
    public int getImplementationVersion() {
        return 4;
    }

    public String getKey() {
        return initialKey;
    }

    @Override
    protected SharedPreferences getSharedPreferences() {
        // Opens the file named by the prefixed key in private mode on each call. ObjectProperty
        // reads and writes through this method.
        return applicationContext.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    public List getSynchronizedLocalDataSources() {
        return getLocalDsSyncListProperty().all();
    }

    public int getUnfinishedSubmissions() {
        return getSharedPreferences().getInt("unfinishedSubmissions", 0);
    }

    public boolean getUseCurrentLocation() {
        return getSharedPreferences().getBoolean(USE_CURRENT_LOCATION, true);
    }

    public boolean isAcceptedCookies() {
        return getSharedPreferences().getBoolean(PREFERENCES_KEY, false);
    }

    /**
     * Reads the flag, then clears it: the first call returns true (the default when unset), and
     * later calls return false.
     */
    public boolean isCommunityTabFirstOpened() {
        SharedPreferences preferences = getSharedPreferences();
        boolean isTabFirstOpened = preferences.getBoolean(COMMUNITY_TAB_FIRST_QUERY, true);
        preferences.edit().putBoolean(COMMUNITY_TAB_FIRST_QUERY, false).apply();
        return isTabFirstOpened;
    }

    public void setAcceptedCookies(boolean accept) {
        // Writes both keys in one edit, so the choice flag and the accepted value are saved
        // together.
        getSharedPreferences().edit().putBoolean(COOKIES_WAS_CHOOSED_KEY, true).putBoolean(PREFERENCES_KEY, accept).apply();
    }

    public void setCurrentAddress(Address address) {
        currentAddress.set(address);
    }

    public void setCurrentLocation(@Nullable Location currentLocation) {
        this.currentLocation.set(currentLocation);
    }

    public void setDistanceUnit(String unit) {
        getSharedPreferences().edit().putString(DISTANCE_UNIT, unit).apply();
    }

    /**
     * Reads the stored map first, so other forms' counts survive the rewrite. For example,
     * {"f1":3} followed by setting "f2" to 1 stores {"f1":3,"f2":1}.
     */
    public void setFormSubmissionCount(@NonNull String formId, int count) {
        HashMap<String, Integer> countHashMap = (HashMap<String, Integer>) formSubmissionLimit.get();
        if (countHashMap == null) {
            countHashMap = new HashMap<>();
        }
        countHashMap.put(formId, count);
        formSubmissionLimit.set(countHashMap);
    }

    public void setHistoryForControl(@NonNull String controlName, @NonNull List history) {
        inputHistoryProperty.put(controlName + HISTORY_SUFFIX, history);
    }

    public void setSynchronizedLocalDataSources(List dataSources) {
        getLocalDsSyncListProperty().save(dataSources);
    }

    public void setUnfinishedSubmissions(int count) {
        getSharedPreferences().edit().putInt("unfinishedSubmissions", count).apply();
    }

    public void setUseCurrentLocation(boolean value) {
        getSharedPreferences().edit().putBoolean(USE_CURRENT_LOCATION, value).apply();
    }

    @Override
    public String toString() {
        // Prints the prefixed file name, not the raw key.
        return String.format("Key: %s, %s", key, super.toString());
    }
}
