package com.solrafen.norranex.preferences;

import com.google.gson.Gson;

import java.io.File;

/**
 * Settings of one app key kept in a file of the app's storage rather than in SharedPreferences,
 * written as JSON with the given Gson.
 */
class FileSettings {
    private final File file;
    private final String key;
    private final Gson gson;

    public FileSettings(File file, String key, Gson gson) {
        this.file = file;
        this.key = key;
        this.gson = gson;
    }
}
