/*
 * The base for providers that fetch an app's config and its version from the server. The config
 * string is fetched once through the subclass's command and then kept for the life of the
 * provider. The version sits in a TimeCachedValue and is fetched again through the subclass's
 * requestAppVersionFromServer whenever that cache yields null. Failures while loading the config
 * are thrown unchecked to the caller.
 */
package com.solrafen.norranex.application.configloader;

import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.SyncCallResult;
import com.solrafen.norranex.network.commands.GetAppConfigCommand;
import com.solrafen.norranex.network.exceptions.NorranexClientException;
import com.solrafen.norranex.utils.TimeCachedValue;

import java.io.IOException;

import timber.log.Timber;

public abstract class ServerConfigProvider extends ConfigProvider {

    private final long appDbId;
    private final NewNorranexRequestor requestor;

    private String configString;

    /**
     * getVersion treats a null from this cache as the signal to fetch again from the server.
     */
    private TimeCachedValue version = new TimeCachedValue(10L);

    private final String iTunesVersion;
    private final boolean isPreview;

    public ServerConfigProvider(NewNorranexRequestor requestor, long appDbId, String iTunesVersion, boolean isPreview) {
        this.requestor = requestor;
        this.appDbId = appDbId;
        this.iTunesVersion = iTunesVersion;
        this.isPreview = isPreview;
    }

    protected abstract GetAppConfigCommand createServerCommand();

    protected long getAppDbId() {
        return appDbId;
    }

    @Override
    public String getConfig() {
        // A null result is not remembered, so a failed or empty load is retried on the next call.
        if (configString == null) {
            configString = loadConfigFromServer();
        }
        return configString;
    }

    protected NewNorranexRequestor getRequestor() {
        return requestor;
    }

    @Override
    public synchronized ConfigVersion getVersion() {
        // Synchronized, so only one thread refetches the version at a time and the others get what
        // it stored.
        if (version.get() == null) {
            try {
                // lets the compiler accept the IOException handler below
                if (false) {
                    throw (IOException) null;
                }
                ConfigVersion newVersion = requestAppVersionFromServer();
                // A null from the subclass leaves the cache as it was, so the next call tries
                // again.
                if (newVersion != null) {
                    version.update(newVersion);
                }
            } catch (IOException io) {
                Timber.e(io);
                version.update(null);
            }
        }
        return (ConfigVersion) version.get();
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    protected String loadConfigFromServer() {
        try {
            GetAppConfigCommand command = createServerCommand();
            SyncCallResult result = requestor.getAppConfigExt(command);
            NorranexClientException e = result.exception;
            // An error result with no exception attached is not thrown, and validResponse is
            // returned as it stands.
            if (result.hasError() && e != null) {
                throw e;
            }
            return result.validResponse;
        } catch (Throwable t) {
            // rethrow never returns, and writing it as a throw lets this branch end the method
            // without a return value.
            throw rethrow(t);
        }
    }

    protected abstract ConfigVersion requestAppVersionFromServer();

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so checked exceptions pass through
        // without a throws clause or wrapping.
        throw (T) thrown;
    }

}
