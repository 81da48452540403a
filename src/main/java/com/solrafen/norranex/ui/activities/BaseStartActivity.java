/*
 * Entry activity base that routes each launch intent to handleIntent. onCreate is final and first
 * checks whether this launcher start should be dropped, finishing instead. Intents that arrive
 * later through onNewIntent skip that check and go straight to handleIntent.
 */
package com.solrafen.norranex.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.solrafen.norranex.common.GlobalApplication;

import timber.log.Timber;

public abstract class BaseStartActivity extends AppCompatActivity {

    private void handleIntentInternal(Intent intent, Bundle savedInstanceState) {
        Timber.i("StartActivity created");

        if (shouldSkipLaunch()) {
            Timber.i("Skip launch");
            return;
        }

        handleIntent(intent, savedInstanceState);
    }

    protected void handleIntent(Intent intent, Bundle savedInstanceState) {
        // do nothing
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntentInternal(getIntent(), savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // No saved state applies to a new intent, so null is passed, and shouldSkipLaunch is not
        // checked here.
        handleIntent(intent, null);
    }

    /**
     * All four conditions must hold to skip the launch. For example, a launcher MAIN intent for an
     * activity that is not the task root, while an app config is loaded, finishes and returns
     * true.
     */
    protected boolean shouldSkipLaunch() {
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) // if we're a launcher
                && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN) // if we're initially starting
                && GlobalApplication.getInstance().getAppConfig() != null) { // if we're runnable
            finish(); // finish activity and drop into application
            return true;
        } else {
            return false;
        }
    }
}
