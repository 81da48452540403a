/*
 * Plain stand-in for Firebase Cloud Messaging, whose service cannot be reached from here: it gives this install
 * a random push token, made when first asked for and kept in the app's preferences until it is deleted (the
 * next request then makes a new one), as FCM's own tokens behave. Only the members the app calls.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.provider.FirebaseInitProvider;

public class FirebaseMessaging {

    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Nothing makes tokens on its own here, so there is nothing to switch off. */
    public void setAutoInitEnabled(boolean enabled) {
    }

    public Task<String> getToken() {
        return Tasks.forResult(FirebaseInitProvider.keptRandomId(PREFS, KEY_TOKEN, 32));
    }

    public Task<Void> deleteToken() {
        FirebaseInitProvider.getApplicationContext().getSharedPreferences(PREFS, 0).edit().remove(KEY_TOKEN).apply();
        return Tasks.forResult(null);
    }
}
