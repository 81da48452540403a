/*
 * Fetches the app's localized strings from the server through the module's requestor and answers
 * lookups by key from the map held in memory. load() has to run before get returns anything. Until
 * then, or after a failed fetch, every key yields null.
 */
package com.solrafen.norranex.application;

import com.solrafen.norranex.network.NewNorranexRequestor;

import java.io.IOException;
import java.util.Map;

public class ServerLocalizationProvider extends LocalizationProvider {

    private NorranexAppModule appModule;
    private Map localizedStrings;

    public ServerLocalizationProvider(NorranexAppModule module) {
        this.appModule = module;
    }

    @Override
    public String get(String key) {
        // The map is raw, so a value that is not a String throws ClassCastException at this cast.
        return localizedStrings != null ? (String) localizedStrings.get(key) : null;
    }

    @Override
    public void load() {
        localizedStrings = loadInternal();
    }

    /**
     * An IOException is printed and turns into a null result, and load stores that null, replacing
     * any strings loaded earlier.
     */
    protected Map loadInternal() {
        NewNorranexRequestor requestor = appModule.getRequestor();
        Map strings = null;
        try {
            strings = requestor.getLocalizableStrings(appModule.getAppId(), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strings;
    }
}
