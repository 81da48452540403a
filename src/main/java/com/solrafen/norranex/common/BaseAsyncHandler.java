package com.solrafen.norranex.common;

import com.solrafen.norranex.interfaces.AsyncHandler;

import timber.log.Timber;

/**
 * An AsyncHandler whose subclasses override only what they need: a success is ignored and an
 * error is logged.
 */
public abstract class BaseAsyncHandler<T> implements AsyncHandler<T> {

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Exception e) {
        Timber.e(e);
    }
}
