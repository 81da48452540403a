/*
 * Plain stand-in for Firebase Installations, whose server cannot be reached from here: it gives this install
 * a random id, made once and kept in the app's preferences, so the id stays the same until the app's data
 * is cleared. Only the members the app calls.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.provider.FirebaseInitProvider;

public class FirebaseInstallations {

    private static final String PREFS = "com.google.firebase.installations";
    private static final String KEY_ID = "fid";
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<String> getId() {
        return Tasks.forResult(FirebaseInitProvider.keptRandomId(PREFS, KEY_ID, 16));
    }
}
