/*
 * Plain stand-in for Facebook Login, whose SDK cannot run here (it needs an app id and its own provider,
 * which this build does not set up): no Facebook account can be chosen, so a login ends as cancelled.
 * Only the members the app calls.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Hands a Facebook activity's result to the callbacks registered for it; true if one took it. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        /** No Facebook activity is started here, so no result ever comes back for a callback. */
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
