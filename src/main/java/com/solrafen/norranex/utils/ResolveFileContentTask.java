/*
 * Background task that copies the content behind a Uri into the app's internal cache and yields
 * the resulting String, or null after logging an IOException.
 */
package com.solrafen.norranex.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;

import timber.log.Timber;

public abstract class ResolveFileContentTask extends AsyncTask<Uri, Integer, String> {

    private Context context;

    public ResolveFileContentTask(Context context) {
        this.context = context;
    }

    @Override
    protected final String doInBackground(Uri... params) {
        try {
            // copy the file to the internal cache first
            return FileResolveHelper.copyToInternalCache(context, params[0]);
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }
    }
}
