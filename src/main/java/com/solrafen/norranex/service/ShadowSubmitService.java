/*
 * Runs a ShadowSubmitter on the configured auto-update form when started, if the config names one
 * and it resolves to a UniversalForm. A synchronized check-and-set on a volatile flag keeps runs
 * from overlapping, and each exit after the flag is taken clears it. Exceptions from the control
 * lookup or the submit are logged, not thrown.
 */
package com.solrafen.norranex.service;

import android.app.IntentService;
import android.content.Intent;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.submit.ShadowSubmitter;

import timber.log.Timber;

public class ShadowSubmitService extends IntentService {

    private static final String TAG = OfflineSubmitService.class.getSimpleName();
    private volatile boolean isSubmitInProgress = false;

    public ShadowSubmitService() {
        super(TAG);
    }

    /**
     * Returns true if a run already holds the flag; otherwise takes it and returns false, so a
     * false answer means the caller now owns the flag and must clear it.
     */
    private synchronized boolean isSubmitInProgress() {
        if (isSubmitInProgress) {
            return true;
        }

        isSubmitInProgress = true;
        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (isSubmitInProgress()) {
            Timber.i("Submit is already in progress. Don't start another one.");
            return;
        }

        Config config = GlobalApplication.getInstance().getAppConfig();
        if (null == config) {
            Timber.i("Config is null");
            isSubmitInProgress = false;
            return;
        }

        String updateFormId = config.getAutoUpdateFormId();
        if (null == updateFormId) {
            Timber.i("AutoUpdateFormId is null");
            isSubmitInProgress = false;
            return;
        }

        try {
            Control control = config.getControlById(updateFormId);
            // A null lookup or any other control type makes this run a silent no-op.
            if (control instanceof UniversalForm) {
                ShadowSubmitter shadowSubmitter =
                        new ShadowSubmitter((UniversalForm) control, getMainLooper());
                shadowSubmitter.submit();
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        // Cleared after the try, so it is also released when the lookup or the submit threw.
        isSubmitInProgress = false;
    }
}
