/*
 * Plain stand-in for Facebook Login, whose SDK cannot run here (it needs an app id and its own provider,
 * which this build does not set up): no Facebook account can be chosen, so a login ends as cancelled.
 * Only the members the app calls.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
