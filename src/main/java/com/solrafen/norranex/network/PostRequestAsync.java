package com.solrafen.norranex.network;

import android.os.AsyncTask;

import com.solrafen.norranex.interfaces.AsyncHandler;

/**
 * Runs a PostRequest off the main thread and hands the answer's text, or the exception, to the
 * handler on the main thread.
 */
public class PostRequestAsync extends AsyncTask<Void, Void, SyncCallResult> {
    private final PostRequest request;
    private final AsyncHandler handler;

    public PostRequestAsync(PostRequest request, AsyncHandler handler) {
        this.request = request;
        this.handler = handler;
    }

    @Override
    protected SyncCallResult doInBackground(Void... voids) {
        return request.execute();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(SyncCallResult result) {
        if (result.hasError()) {
            handler.onError(result.exception);
        } else {
            handler.onSuccess(result.validResponse);
        }
    }
}
