package com.solrafen.norranex.application;

import android.content.Context;

import com.solrafen.norranex.application.configloader.ConfigCache;
import com.solrafen.norranex.application.location.LocationProvider;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.storage.StorageConfiguration;

import java.io.File;

/**
 * Loads one app into its module and makes it the running app: prepares cache, prefs and location,
 * loads the config, then the texts and fonts, and finally switches storage to the app and hands
 * the module to the Application, whose getAppConfig() then returns the new config. Runs on a
 * background thread.
 */
public abstract class AppLoader {

    private final NorranexAppModule appModule;

    public AppLoader(NorranexAppModule appModule) {
        this.appModule = appModule;
    }

    protected abstract CrashReportDataMaker createCrashReportDataMaker();

    protected abstract FontsProvider createFontsProvider();

    protected abstract LocalizationProvider createLocalizationsProvider();

    protected abstract StorageConfiguration getStorageConfiguration();

    /**
     * Loads and parses the config and sets it on the module.
     */
    protected abstract Config loadConfig() throws Exception;

    /**
     * @throws Exception when no config can be loaded; the running app is then left unchanged
     */
    public void load() throws Exception {
        prepareLoading();
        loadConfig();
        LocalizationProvider localizationProvider = createLocalizationsProvider();
        localizationProvider.load();
        appModule.setLocalizationsProvider(localizationProvider);
        appModule.setFontsProvider(createFontsProvider());
        InternalStorageProvider.init(getStorageConfiguration());
        GlobalApplication.getInstance().setAppModule(appModule);
        createCrashReportDataMaker().make();
    }

    /**
     * Everything the config loading needs: the app's config cache, prefs and location provider.
     * The app's storage is switched only once the app loads, in {@link #load}.
     */
    protected void prepareLoading() {
        Context context = getApplicationContext();
        File cacheDir = new File(new File(context.getFilesDir(), "configs"), getAppKeyForCache());
        appModule.setConfigCache(new ConfigCache(cacheDir));
        appModule.setAppPrefsProvider(new AppPrefsProvider(context, getAppKeyForCache()));
        appModule.setLocationProvider(new LocationProvider(context));
    }

    protected NorranexAppModule getAppModule() {
        return appModule;
    }

    protected AppLoadRequest getAppLoadRequest() {
        return appModule.getAppLoadRequest();
    }

    protected NewNorranexRequestor getRequestor() {
        return appModule.getRequestor();
    }

    protected ConfigCache getConfigCache() {
        return appModule.getConfigCache();
    }

    protected Context getApplicationContext() {
        return appModule.getApplicationContext();
    }

    /**
     * One key per app and branch, e.g. app 42 on branch 0 gives "42_0".
     */
    protected String getAppKeyForCache() {
        AppLoadRequest request = getAppLoadRequest();
        return request.getAppId() + "_" + request.getBranch();
    }
}
