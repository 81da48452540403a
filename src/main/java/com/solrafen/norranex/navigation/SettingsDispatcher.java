/*
 * Dispatcher that turns Forward transitions into fragment replacements inside one container of an
 * Activity. Only targets whose control in the app config is a LoginControl are shown, as a new
 * CustomLoginSignupFormFragment; any other transition or control type is ignored.
 */
package com.solrafen.norranex.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.norranex.forms.R;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.LoginControl;
import com.solrafen.norranex.navigation.transaction.Forward;
import com.solrafen.norranex.navigation.transaction.Transition;
import com.solrafen.norranex.ui.fragments.CustomLoginSignupFormFragment;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class SettingsDispatcher implements Dispatcher {

    private int containerId;
    /**
     * Held weakly so the dispatcher does not keep the Activity alive. Dispatch does nothing once
     * the Activity is cleared or finishing.
     */
    private WeakReference<Activity> fragmentActivityRef;

    public SettingsDispatcher(Activity activity, int containerId) {
        this.containerId = containerId;
        fragmentActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void dispatch(Transition transition) {
        if (!(transition instanceof Forward)) {
            return;
        }
        Forward forward = (Forward) transition;

        String formId = forward.to.screenId;
        if (GlobalApplication.getInstance().getAppConfig().getControlById(formId) instanceof LoginControl) {
            CustomLoginSignupFormFragment formFragment;
            formFragment = CustomLoginSignupFormFragment.create(formId);
            if (fragmentActivityRef.get() == null) {
                return;
            } else if (fragmentActivityRef.get().isFinishing()) {
                return;
            }
            try {
                FragmentManager fragmentManager = fragmentActivityRef.get().getFragmentManager();
                Fragment topFragment = fragmentManager.findFragmentByTag("settingsFragment");
                // The back stack entry is named after the class of the fragment now tagged
                // "settingsFragment". On the first dispatch none exists, so the new fragment's own
                // class name is used.
                Class backStackEntryClass = topFragment != null ? topFragment.getClass() : formFragment.getClass();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
                fragmentTransaction.addToBackStack(backStackEntryClass.getName());
                // Reusing the tag lets the next dispatch find this fragment as the top one.
                fragmentTransaction.replace(containerId, formFragment, "settingsFragment");
                fragmentTransaction.commit();
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }
}
