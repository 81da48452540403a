/*
 * A server config provider for branched apps, always built with the preview flag set to true. It
 * makes the config request with the logged-in user's id, the device type and device id, and a
 * production or development flag chosen from the branch. It asks the server for the branch's app
 * version and parses the JSON reply into a ConfigVersion. The base class calls createServerCommand
 * when it first loads the config and requestAppVersionFromServer whenever its cached version is
 * empty.
 */
package com.solrafen.norranex.application.configloader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.SyncCallResult;
import com.solrafen.norranex.network.commands.GetAppConfigCommand;
import com.solrafen.norranex.utils.Utils;

import java.util.Map;

import timber.log.Timber;

public class BranchedServerConfigProvider extends ServerConfigProvider {

    private UserLoginInfo userLoginInfo;
    private int appBranch;

    /**
     * userLoginInfo has to be non-null by the time the config is loaded, because
     * createServerCommand reads its id.
     */
    public BranchedServerConfigProvider(NewNorranexRequestor requestor, long appDbId, String iTunesVersion, UserLoginInfo userLoginInfo, int appBranch) {
        super(requestor, appDbId, iTunesVersion, true);
        this.userLoginInfo = userLoginInfo;
        this.appBranch = appBranch;
    }

    @Override
    protected GetAppConfigCommand createServerCommand() {
        // The base setters return the base builder type, so a cast restores this subclass before its
        // own methods are chained.
        BranchedConfigRequestBuilder builder = (BranchedConfigRequestBuilder) new BranchedConfigRequestBuilder(getAppDbId())
            .setUserId(userLoginInfo.getID())
            .setDeviceType(Utils.getDeviceType())
            .setDeviceId(Utils.getDeviceId());
        // branch 2 is the production branch
        if (appBranch == 2) {
            // On the production path, build throws if the user id is still -1.
            builder.production();
        } else {
            builder.development();
        }
        return builder.build();
    }

    @Override
    protected ConfigVersion requestAppVersionFromServer() {
        // Returns null on a server error or on JSON that fails to parse, which leaves the base
        // class's version cache empty so that the next getVersion asks again.
        SyncCallResult appVersion = getRequestor().getAppVersion(getAppDbId(), appBranch);
        if (!appVersion.hasError()) {
            String response = SyncCallResult.getStringResult(appVersion);
            try {
                return parseAppVersionResponse(response);
            } catch (JsonParseException je) {
                Timber.e(je);
            }
        }
        return null;
    }

    private static ConfigVersion parseAppVersionResponse(String s) {
        // Expects a reply shaped like {"version":{"value":...,"forceUpdate":...}}.
        JsonObject json = new JsonParser().parse(s).getAsJsonObject();
        JsonObject version = json.getAsJsonObject("version");
        // A missing field falls back to a default, so {"version":{"value":7}} becomes
        // ConfigVersion(7, true), and an empty version object becomes (-1, true).
        long value = version.has("value") ? version.get("value").getAsLong() : -1L;
        boolean doForce = version.has("forceUpdate") ? version.get("forceUpdate").getAsBoolean() : true;
        return new ConfigVersion(value, doForce);
    }

    /**
     * Adds the branch-specific parameters to the base config command.
     */
    private static class BranchedConfigRequestBuilder extends GetAppConfigCommand.Builder {

        private boolean isProductionVersion = false;
        private long userId = -1L;

        public BranchedConfigRequestBuilder(long appDbId) {
            super(appDbId);
        }

        @Override
        public GetAppConfigCommand build() {
            // Only production requires a real user id. Development builds go through with -1.
            if (isProductionVersion && (userId == -1L)) {
                throw new IllegalStateException("User Id must be specified and > -1");
            } else {
                GetAppConfigCommand command = super.build();
                // These entries are put into the params map of the command the base builder has
                // already built.
                Map<String, Object> params = command.getParams();
                params.put("codeVersion",
                        NewNorranexRequestor.CODE_VERSION);
                // Exactly one of "production" or "forNorranex" is sent, always as true.
                params.put(isProductionVersion ? "production" : "forNorranex", true);
                // Always sent, so development requests carry -1 when no id was set.
                params.put("userId", userId);
                return command;
            }
        }

        @Override
        public BranchedConfigRequestBuilder getThis() {
            return this;
        }

        public BranchedConfigRequestBuilder development() {
            isProductionVersion = false;
            return this;
        }

        public BranchedConfigRequestBuilder production() {
            isProductionVersion = true;
            return this;
        }

        public BranchedConfigRequestBuilder setUserId(long userId) {
            this.userId = userId;
            return this;
        }

        @Override
        protected String getAppState() {
            return null;
        }
    }
}
