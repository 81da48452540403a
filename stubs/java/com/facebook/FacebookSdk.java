/*
 * Plain stand-in for Facebook Login, whose SDK cannot run here (it needs an app id and its own provider,
 * which this build does not set up): no Facebook account can be chosen, so a login ends as cancelled.
 * Only the members the app calls.
 */
package com.facebook;

public final class FacebookSdk {

    /** The SDK's request codes: its default offset (0xface) and the hundred after it. */
    private static final int CALLBACK_REQUEST_CODE_OFFSET = 0xface;

    private FacebookSdk() {
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= CALLBACK_REQUEST_CODE_OFFSET && requestCode < CALLBACK_REQUEST_CODE_OFFSET + 100;
    }
}
