/*
 * Plain stand-in for Firebase, whose services (installations, cloud messaging, crash reports) cannot be
 * reached from here. Like Firebase's own provider it starts with the app and keeps the application context
 * for the other stand-ins; the manifest declares it.
 */
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import java.security.SecureRandom;

public class FirebaseInitProvider extends ContentProvider {

    private static Context applicationContext;

    /**
     * The context this provider kept; where no provider was started (a host that does not create
     * the manifest's providers, such as Robolectric) the running application.
     */
    public static Context getApplicationContext() {
        if (applicationContext == null) {
            try {
                applicationContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no application", e);
            }
        }
        return applicationContext;
    }

    /**
     * The random id kept under key in the preferences file, made of size random bytes (URL-safe Base64) when
     * there is none yet.
     */
    public static synchronized String keptRandomId(String preferences, String key, int size) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(preferences, 0);
        String id = prefs.getString(key, null);
        if (id == null) {
            byte[] bytes = new byte[size];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    @Override
    public boolean onCreate() {
        applicationContext = getContext().getApplicationContext();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
