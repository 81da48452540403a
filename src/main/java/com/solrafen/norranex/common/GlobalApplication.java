package com.solrafen.norranex.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;

import com.norranex.forms.R;
import com.solrafen.norranex.application.AppInfo;
import com.solrafen.norranex.application.AppLoadRequest;
import com.solrafen.norranex.application.AppPrefsProvider;
import com.solrafen.norranex.application.BusMessages;
import com.solrafen.norranex.application.DefaultProcessorUrlProvider;
import com.solrafen.norranex.application.FontsProvider;
import com.solrafen.norranex.application.LocalizationProvider;
import com.solrafen.norranex.application.NorranexAppModule;
import com.solrafen.norranex.application.ProcessorUrlProvider;
import com.solrafen.norranex.application.UserCredentialsProvider;
import com.solrafen.norranex.application.location.LocationProvider;
import com.solrafen.norranex.application.location.LocationStrategy;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.iap.PurchasesInfo;
import com.solrafen.norranex.config.themes.AppTheme;
import com.solrafen.norranex.navigation.FormManager;

import org.greenrobot.eventbus.EventBus;

/**
 * The running Application as the app-builder runtime sees it: the loaded app (its module and
 * config), the signed-in user, form navigation, the processor URL and the build facts that stand
 * in for BuildConfig. The instance is set in attachBaseContext, before any other class of the app
 * can load, because NewNorranexRequestor and FileUtils read it in their static initialisers.
 */
public abstract class GlobalApplication extends Application {

    /**
     * The running instance; Kotlin callers read it as GlobalApplication.instance.
     */
    public static GlobalApplication instance;

    private volatile NorranexAppModule appModule;
    private final FormManager appFormManager = new FormManager();
    private ProcessorUrlProvider defaultProcessorUrlProvider;

    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    /**
     * The credentials the app uses while no app module is loaded.
     */
    protected abstract UserCredentialsProvider createDefaultUserCredentialsProvider();

    public Context getAppContext() {
        return getApplicationContext();
    }

    public NorranexAppModule getAppModule() {
        return appModule;
    }

    /**
     * Makes the module the loaded app; AppLoader calls this once the app is loaded.
     */
    public void setAppModule(NorranexAppModule appModule) {
        this.appModule = appModule;
    }

    public boolean isAppModuleExists() {
        return appModule != null;
    }

    /**
     * @return the loaded app's config, or null before an app is loaded
     */
    public Config getAppConfig() {
        NorranexAppModule module = appModule;
        return module == null ? null : module.getConfig();
    }

    public AppInfo getAppModuleInfo() {
        NorranexAppModule module = appModule;
        return module == null ? null : module.getAppInfo();
    }

    public AppLoadRequest getAppLoadRequest() {
        NorranexAppModule module = appModule;
        return module == null ? null : module.getAppLoadRequest();
    }

    public AppPrefsProvider getAppPrefsProvider() {
        NorranexAppModule module = appModule;
        return module == null ? null : module.getAppPrefsProvider();
    }

    public FontsProvider getFontsProvider() {
        NorranexAppModule module = appModule;
        return module == null ? null : module.getFontsProvider();
    }

    public LocalizationProvider getLocalizationProvider() {
        NorranexAppModule module = appModule;
        return module == null ? null : module.getLocalizationProvider();
    }

    public AppTheme getApplicationTheme() {
        Config config = getAppConfig();
        return config == null ? null : config.getAppTheme();
    }

    /**
     * Nothing in the app reads store purchases, so there is no purchase info: purchase checks see
     * nothing bought.
     */
    public PurchasesInfo getPurchasesInfo() {
        return null;
    }

    public FormManager getAppFormManager() {
        return appFormManager;
    }

    private UserCredentialsProvider getUserCredentialsProvider() {
        NorranexAppModule module = appModule;
        return module != null ? module.getUserCredentialsProvider() : createDefaultUserCredentialsProvider();
    }

    /**
     * @return the signed-in user, or UserLoginInfo.EMPTY_USER
     */
    public UserLoginInfo getUserInfo() {
        return getUserCredentialsProvider().getUserInfo();
    }

    /**
     * Stores the user and posts BusMessages.UserInfoChanged.
     */
    public void setUserInfo(UserLoginInfo userInfo) {
        getUserCredentialsProvider().storeUserInfo(userInfo);
        EventBus.getDefault().post(new BusMessages.UserInfoChanged(userInfo));
    }

    /**
     * The loaded app's processor URL provider decides; before an app is loaded the default
     * setting (DefaultProcessorUrlProvider) does.
     */
    public String getProcessorUrl() {
        NorranexAppModule module = appModule;
        if (module != null && module.getProcessorUrlProvider() != null) {
            return module.getProcessorUrlProvider().getProcessorUrl();
        }
        synchronized (this) {
            if (defaultProcessorUrlProvider == null) {
                defaultProcessorUrlProvider = new DefaultProcessorUrlProvider(getAppContext());
            }
        }
        return defaultProcessorUrlProvider.getProcessorUrl();
    }

    /**
     * @return the loaded app's location strategy, or null before an app is loaded
     */
    public LocationStrategy getLocationStrategy() {
        NorranexAppModule module = appModule;
        LocationProvider provider = module == null ? null : module.getLocationProvider();
        return provider == null ? null : provider.getStrategy();
    }

    /**
     * @return the last device location received, or null when none is known
     */
    public Location getLocation() {
        LocationStrategy strategy = getLocationStrategy();
        return strategy == null ? null : strategy.getLastLocation();
    }

    /**
     * @return the address of the last location, or null when it is not known
     */
    public Address getAddress() {
        LocationStrategy strategy = getLocationStrategy();
        return strategy == null ? null : strategy.getLastAddress();
    }

    /**
     * @return "Kilometers" or "Miles" as the loaded app's prefs say, or null before an app is
     * loaded
     */
    public String getDistanceUnits() {
        AppPrefsProvider prefsProvider = getAppPrefsProvider();
        return prefsProvider == null ? null : prefsProvider.getAppPrefs().getDistanceUnit();
    }

    /**
     * Stands in for BuildConfig.DEBUG: true for a debuggable build.
     */
    public boolean isDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Stands in for the preview build flag: the bool resource is_preview.
     */
    public boolean isPreview() {
        return getResources().getBoolean(R.bool.is_preview);
    }

    /**
     * Stands in for BuildConfig.VERSION_CODE: the manifest's versionCode.
     */
    @SuppressWarnings("deprecation")
    public int get_CODE_VERSION() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stands in for BuildConfig.APPLICATION_ID.
     */
    public String get_APPLICATION_ID() {
        return getPackageName();
    }
}
