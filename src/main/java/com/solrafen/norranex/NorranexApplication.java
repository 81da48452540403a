package com.solrafen.norranex;

import android.content.Context;

import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider;
import com.solrafen.norranex.application.UserCredentialsProvider;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.themes.AppTheme;
import com.solrafen.norranex.datalayer.remote.requests.PreviewReportRequest;
import com.solrafen.norranex.datalayer.remote.responses.PreviewReportResponse;
import com.solrafen.norranex.navigation.FormManager;
import com.solrafen.norranex.network.NorranexApiClient;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.storage.StorageConfiguration;
import com.solrafen.norranex.utils.DeviceInfo;

import io.reactivex.Single;
import timber.log.Timber;

/**
 * The forms app's Application (the manifest's android:name).
 */
public class NorranexApplication extends GlobalApplication {

    /**
     * How many screen changes have passed since the last interstitial ad.
     */
    private int adBoundsCount;

    private static final Api API = new Api();

    /**
     * Server calls the form screens make directly, posted through NorranexApiClient.
     */
    public static final class Api {

        public Single<PreviewReportResponse> previewReport(PreviewReportRequest request) {
            return NorranexApiClient.getInstance().execute(request);
        }
    }

    public static NorranexApplication getInstance() {
        return (NorranexApplication) GlobalApplication.getInstance();
    }

    public static AppTheme getAppTheme() {
        return getInstance().getApplicationTheme();
    }

    public static Context getContext() {
        return getInstance().getAppContext();
    }

    public static FormManager getFormManager() {
        return getInstance().getAppFormManager();
    }

    public static Api getApi() {
        return API;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isDebug()) {
            Timber.plant(new Timber.DebugTree());
        }
        // Recognition and the PDF reports use the storage before any form has loaded; loading a form
        // points it at that form's folders.
        InternalStorageProvider.init(new StorageConfiguration.Builder(this).setAppKey(getPackageName()).build());
        // The installation id arrives through a task; asking at start has it ready for the first request.
        DeviceInfo.getInstance(this);
    }

    @Override
    protected UserCredentialsProvider createDefaultUserCredentialsProvider() {
        return new NorranexFormsUserCredentialsProvider();
    }

    public int getAdBoundsCount() {
        return adBoundsCount;
    }

    public void setAdBoundsCount(int adBoundsCount) {
        this.adBoundsCount = adBoundsCount;
    }
}
