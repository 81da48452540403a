/*
 * Builds the "getAppConfigExt" request through an abstract builder: a subclass supplies getThis()
 * and getAppState(), and build() adds the app id, device id and device type to the shared
 * parameters.
 */
package com.solrafen.norranex.network.commands;

import java.util.Map;

public class GetAppConfigCommand extends BaseApiRequest {
    private GetAppConfigCommand() {
    }

    @Override
    public String getCommand() {
        return "getAppConfigExt";
    }

    @Override
    public Class getResponseType() {
        return null;
    }

    public static abstract class Builder extends RequestBuilder {
        private long appId;
        private String deviceId;
        private int deviceType;

        public Builder(long appId) {
            this.appId = appId;
        }

        /**
         * Setters return whatever this gives back, so a subclass can hand back its own instance
         * for chaining.
         */
        public abstract Builder getThis();

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return getThis();
        }

        public Builder setDeviceType(int deviceType) {
            this.deviceType = deviceType;
            return getThis();
        }

        public GetAppConfigCommand build() {
            GetAppConfigCommand command = (GetAppConfigCommand) super.build();
            Map<String, Object> params = command.getParams();
            // The long appId goes in boxed as a Long under the appDbId key; deviceType is sent
            // even when unset, as 0, while a null deviceId throws.
            params.put(RequestBuilder.APP_DB_ID_KEY, this.appId);
            addNotNullParam(RequestBuilder.DEVICE_ID_KEY, this.deviceId, params);
            params.put(RequestBuilder.DEVICE_TYPE_KEY, this.deviceType);
            return command;
        }

        @Override
        protected GetAppConfigCommand createNewCommand() {
            return new GetAppConfigCommand();
        }
    }
}
