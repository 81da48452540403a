/*
 * Builds the settings preference list from R.xml.settings, sets localized category titles, wires
 * click handlers and removes rows whose feature is absent (OAuth data sources, web view cookies,
 * the cookie option). The login row pushes a configured login form, shows a LoginFragment dialog
 * or asks to log out, depending on whether the global user is the EMPTY_USER constant. While
 * resumed the fragment is subscribed to the EventBus, so UserInfoChanged events refresh the login
 * and profile rows; onResume also refreshes the location and distance summaries. Action bar
 * styling runs from onViewStateRestored.
 */
package com.solrafen.norranex.ui.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.ActionBarPresenter;
import com.solrafen.norranex.application.BusMessages;
import com.solrafen.norranex.application.NorranexAppModule;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.database.DataSourceUtils;
import com.solrafen.norranex.config.themes.AppTheme;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.ui.fragments.LoginFragment;
import com.solrafen.norranex.ui.fragments.UpdateUserFragment;
import com.solrafen.norranex.utils.LoginUtils;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Looked up once in onCreateView and kept so onResume and the event handler can refresh them;
     * they stay null until onCreateView has run.
     */
    private LocationPreference locationPreference;
    private DistanceUnitPreference distanceUnitPreference;
    private UserInfoPreference userInfoPreference;
    private UpdateProfilePreference updateProfilePreference;

    /**
     * Returns without touching the action bar when the app module is absent; otherwise the theme
     * style is applied only when a theme exists, while navigation, the options menu flag and the
     * localized title are always set.
     */
    private void applyActionBarStyle() {
        NorranexAppModule appModule = NorranexApplication.getInstance().getAppModule();
        if (appModule == null) {
            return;
        }

        ActionBarPresenter actionBarPresenter = appModule.getActionBarPresenter();
        AppTheme appTheme = NorranexApplication.getAppTheme();
        Activity activity = getActivity();
        if (appTheme != null) {
            actionBarPresenter.applyStyle(activity, appTheme);
        }
        actionBarPresenter.applyNavigation(activity, true);

        setHasOptionsMenu(true);
        actionBarPresenter.setTitle(activity, Utils.getLocalString(activity, "settingsTitle", R.string.settingsTitle));
    }

    /**
     * Refreshes both login-dependent rows from the current global user info; called at creation,
     * on resume and on each UserInfoChanged event.
     */
    private void updateUserInfoCategory() {
        userInfoPreference.update();
        updateProfilePreference.update();
    }

    /**
     * Removes every web view cookie, then flushes the store so the removal is persisted.
     */
    public void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The preferences must be inflated before the findPreference calls below, which look up
        // rows by their XML keys.
        addPreferencesFromResource(R.xml.settings);


        PreferenceCategory preferenceCategoryUserInfo = (PreferenceCategory) findPreference("user_info_cat");
        preferenceCategoryUserInfo.setTitle(Utils.getLocalString("userInfoButton", "User Info"));
        PreferenceCategory preferenceCategoryAppSettings = (PreferenceCategory) findPreference("app_settings_cat");
        preferenceCategoryAppSettings.setTitle(Utils.getLocalString("settingsTitle"));

        // The casts rely on the XML declaring these keys with the matching custom preference
        // classes.
        locationPreference = (LocationPreference) findPreference("pref_location");
        locationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Location settings open in a separate activity; returning false leaves the click
                // reported as not handled.
                Intent intent = new Intent(SettingsFragment.this.getActivity(), LocationSettingsActivity.class);
                SettingsFragment.this.startActivity(intent);
                return false;
            }
        });

        distanceUnitPreference = (DistanceUnitPreference) findPreference("pref_distance_unit");

        userInfoPreference = (UserInfoPreference) findPreference("pref_user_info");
        userInfoPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UserLoginInfo loginInfo = GlobalApplication.getInstance().getUserInfo();
                // Identity comparison with the EMPTY_USER constant is how the logged-out state is
                // recognized here and in both preference classes.
                if (loginInfo == UserLoginInfo.EMPTY_USER) {
                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();

                    Config config = GlobalApplication.getInstance().getAppConfig();
                    // A configured login form id takes precedence over the built-in login dialog.
                    if (StringUtils.isNotBlank(config.getDefaultLoginFormId())) {
                        SValue formValue = new SFormValue(config.getDefaultLoginFormId());
                        NorranexApplication.getFormManager().pushForm(formValue.getControlId(), formValue);
                    } else {
                        final DialogFragment newFragment = new LoginFragment();
                        newFragment.show(ft, "user_info_fragment");
                    }
                } else {
                    // A logged-in user gets a logout confirmation instead of a login screen.
                    LoginUtils.logoutConfirmation(SettingsFragment.this.getActivity());
                }
                return false;
            }
        });

        updateProfilePreference = (UpdateProfilePreference) findPreference("pref_update_profile");
        updateProfilePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                final DialogFragment newFragment = new UpdateUserFragment();
                newFragment.show(ft, "dialog");
                return false;
            }
        });

        updateUserInfoCategory();

        Preference oauthLogout = findPreference("pref_oauth_logout");
        // The OAuth logout row is kept only when some data source uses OAuth; otherwise it is
        // removed from the user info category.
        if (DataSourceUtils.hasDataSourceWithOAuth()) {
            oauthLogout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The OAuth logout runs off the main thread, and the settings activity is
                    // finished once it completes.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            DataSourceUtils.logoutFromOAuthDataSources();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // don't make action if fragment detached
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }.execute();
                    return true;
                }
            });
        } else {
            preferenceCategoryUserInfo.removePreference(oauthLogout);
        }

        PreferenceCategory preferenceCategoryData = (PreferenceCategory) findPreference("data_cat");
        Preference pref = findPreference("pref_clear_cookies");
        // The cookie row is offered only when the app config exists and reports a web view, and it
        // starts disabled when there are no cookies to clear.
        if (GlobalApplication.getInstance().getAppConfig() != null &&
                GlobalApplication.getInstance().getAppConfig().isWebViewExist()) {
            // CookieSyncManager is created before CookieManager is queried below.
            CookieSyncManager.createInstance(getActivity());

            pref.setEnabled(CookieManager.getInstance().hasCookies());
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Clearing happens only after the user confirms in the dialog.
                    showConfirmationDialog(preference);
                    return true;
                }
            });
        } else {
            preferenceCategoryUserInfo.removePreference(pref);
        }
        Preference preference = findPreference("use_cookie");
        NorranexAppModule appModule = NorranexApplication.getInstance().getAppModule();
        // The use_cookie row is removed when the module is missing or its config does not enable
        // cookies.
        if(appModule == null || !appModule.getConfig().isUseCookie()){
            preferenceCategoryUserInfo.removePreference(preference);
        }

        Preference optionsCache = findPreference("clear_config_cache");
        preferenceCategoryData.removePreference(optionsCache);
        optionsCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                NorranexAppModule appModule = NorranexApplication.getInstance().getAppModule();
                if (appModule != null) {
                    appModule.getConfigCache().clear();
                }
                return true;
            }
        });

        // The superclass builds the list view for the preferences inflated above.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Sticky delivery on the main thread means the last UserInfoChanged posted before registration
     * in onResume arrives as soon as the fragment registers, so the rows catch up with changes
     * made while paused.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages.UserInfoChanged event) {
        updateUserInfoCategory();
        NorranexAppModule appModule = NorranexApplication.getInstance().getAppModule();
        // For an anonymous login that the module says needs a reload, the login row is disabled
        // after being refreshed.
        if (event.loginInfo.isAnonymous() && appModule != null && appModule.shouldReloadAfterLoginChange(event.loginInfo)) {
            userInfoPreference.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        // Pairs with registration in onResume, so events arrive only while the fragment is
        // resumed.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        locationPreference.updateSummary();
        distanceUnitPreference.updateSummary();
        updateUserInfoCategory();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Action bar styling is applied here, after the view state is restored, each time the
        // fragment's view is created.
        applyActionBarStyle();
    }

    public void showConfirmationDialog(final Preference preference) {
        // Not cancelable, so the dialog closes only through one of its two buttons.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(Utils.getLocalString("deleteDataConfirm", "Are you sure that you want to delete data?"))
                .setCancelable(false)
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(Utils.getLocalString("okButton", "okButton"), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        clearCookies(SettingsFragment.this.getActivity());
                        // After clearing, the row stays enabled only if cookies remain.
                        preference.setEnabled(CookieManager.getInstance().hasCookies());
                        dialog.dismiss();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }
}
