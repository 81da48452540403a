package com.solrafen.norranex.ads;

import android.app.Activity;

import com.solrafen.norranex.ui.view.form.FormViewLayout;

import timber.log.Timber;

/**
 * Plain stand-in for the ad service: no ad SDK is part of the build, so banners and interstitials
 * are not shown; each call only logs what would have been requested.
 */
public final class SAds {

    private SAds() {
    }

    public static void showBanner(FormViewLayout layout, String adUnitId) {
        Timber.d("Banner ad not shown (no ad service): %s", adUnitId);
    }

    public static void showInterstitial(Activity activity, String adUnitId) {
        Timber.d("Interstitial ad not shown (no ad service): %s", adUnitId);
    }

    public static void pause() {
    }

    public static void resume() {
    }

    public static void destroy() {
    }
}
