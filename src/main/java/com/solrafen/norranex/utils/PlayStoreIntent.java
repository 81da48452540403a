package com.solrafen.norranex.utils;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents to the Play Store.
 */
public final class PlayStoreIntent {

    private PlayStoreIntent() {
    }

    /**
     * Opens the store page of the app with the given package name.
     */
    public static Intent create(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
