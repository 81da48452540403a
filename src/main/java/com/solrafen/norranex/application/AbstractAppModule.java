/*
 * Holds what one loaded app uses: the context, requestor and load request fixed at construction,
 * and the config, app info and providers that setters fill in later. Getters backed by setters
 * return null until their setter has run; AppLoader sets the config cache, prefs and location
 * provider before loading the config, then the texts and fonts. The credentials provider and the
 * layout builder are instead built on first request, under the module's lock.
 */
package com.solrafen.norranex.application;

import android.content.Context;

import com.solrafen.norranex.application.configloader.ConfigCache;
import com.solrafen.norranex.application.location.LocationProvider;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.ExpandableAbsoluteLayoutBuilder;
import com.solrafen.norranex.ui.view.LayoutBuilder;

/**
 * Holds what one loaded app uses. The AppLoader fills the providers and the config; subclasses
 * say which credentials, action bar, processor URL and notifications the app has.
 */
public abstract class AbstractAppModule implements NorranexAppModule {

    private final Context applicationContext;
    private final NewNorranexRequestor requestor;
    private final AppLoadRequest appLoadRequest;

    /**
     * Volatile so a config or app info set on a loading thread is seen at once by readers on other
     * threads; the setter-filled fields below have no such guarantee.
     */
    private volatile Config config;
    private volatile AppInfo appInfo;
    private UserCredentialsProvider userCredentialsProvider;
    private LayoutBuilder layoutBuilder;
    private ConfigCache configCache;
    private LocalizationProvider localizationProvider;
    private FontsProvider fontsProvider;
    private AppPrefsProvider appPrefsProvider;
    private LocationProvider locationProvider;

    public AbstractAppModule(Context applicationContext, NewNorranexRequestor requestor, AppLoadRequest appLoadRequest) {
        // Keeps the application context rather than the one passed in, so the module never holds a
        // short-lived Activity or Service alive.
        this.applicationContext = applicationContext.getApplicationContext();
        this.requestor = requestor;
        this.appLoadRequest = appLoadRequest;
    }

    /**
     * Called only from getUserCredentialsProvider, under the lock, so at most once per module
     * unless it returns null, in which case the next get calls it again.
     */
    protected abstract UserCredentialsProvider createCredentialsProvider();

    @Override
    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public NewNorranexRequestor getRequestor() {
        return requestor;
    }

    @Override
    public AppLoadRequest getAppLoadRequest() {
        return appLoadRequest;
    }

    @Override
    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    @Override
    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public synchronized UserCredentialsProvider getUserCredentialsProvider() {
        if (userCredentialsProvider == null) {
            userCredentialsProvider = createCredentialsProvider();
        }
        return userCredentialsProvider;
    }

    @Override
    public synchronized LayoutBuilder getLayoutBuilder() {
        // Every app gets an ExpandableAbsoluteLayoutBuilder, built once and then shared by all
        // callers.
        if (layoutBuilder == null) {
            layoutBuilder = new ExpandableAbsoluteLayoutBuilder();
        }
        return layoutBuilder;
    }

    @Override
    public ConfigCache getConfigCache() {
        return configCache;
    }

    @Override
    public void setConfigCache(ConfigCache configCache) {
        this.configCache = configCache;
    }

    @Override
    public LocalizationProvider getLocalizationProvider() {
        return localizationProvider;
    }

    @Override
    public void setLocalizationsProvider(LocalizationProvider applicationLocalizationsProvider) {
        this.localizationProvider = applicationLocalizationsProvider;
    }

    @Override
    public FontsProvider getFontsProvider() {
        return fontsProvider;
    }

    @Override
    public void setFontsProvider(FontsProvider fontsProvider) {
        this.fontsProvider = fontsProvider;
    }

    @Override
    public AppPrefsProvider getAppPrefsProvider() {
        return appPrefsProvider;
    }

    @Override
    public void setAppPrefsProvider(AppPrefsProvider appPrefsProvider) {
        this.appPrefsProvider = appPrefsProvider;
    }

    @Override
    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    @Override
    public void setLocationProvider(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }
}
