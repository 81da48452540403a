/*
 * Declares the application-wide services a single module supplies. These are the app info,
 * application context, network requestor, config, layout builder, credential, action bar,
 * localization, font, preference, location and notification providers, and the config cache. It
 * also exposes the app id, a trial-expiry check, the app load request, the processor URL provider,
 * and a check for whether a given login result calls for a reload. ServerLocalizationProvider
 * reads the requestor and app id from it.
 */
package com.solrafen.norranex.application;

import android.content.Context;

import com.solrafen.norranex.application.configloader.ConfigCache;
import com.solrafen.norranex.application.location.LocationProvider;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.view.LayoutBuilder;

public interface NorranexAppModule {

    public AppInfo getAppInfo();

    public Context getApplicationContext();
    public NewNorranexRequestor getRequestor();
    public Config getConfig();


    public LayoutBuilder getLayoutBuilder();

    public UserCredentialsProvider getUserCredentialsProvider();

    public ActionBarPresenter getActionBarPresenter();

    public boolean isTrialAndExpired();

    public ConfigCache getConfigCache();

    public LocalizationProvider getLocalizationProvider();

    public FontsProvider getFontsProvider();

    public AppPrefsProvider getAppPrefsProvider();

    public LocationProvider getLocationProvider();

    public NotificationSupport getNotificationSupport();

    /**
     * Only localization, fonts, prefs, config cache and location have setters, so these providers
     * can be replaced on an existing module while the rest are read-only here.
     */
    void setLocalizationsProvider(LocalizationProvider applicationLocalizationsProvider);

    void setFontsProvider(FontsProvider fontsProvider);

    void setAppPrefsProvider(AppPrefsProvider appPrefsProvider);

    void setConfigCache(ConfigCache configCache);

    long getAppId();

    boolean shouldReloadAfterLoginChange(UserLoginInfo loginResult);

    public void setLocationProvider(LocationProvider locationProvider);

    AppLoadRequest getAppLoadRequest();

    ProcessorUrlProvider getProcessorUrlProvider();

}
