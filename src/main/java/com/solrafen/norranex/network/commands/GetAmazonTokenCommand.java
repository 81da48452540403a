/*
 * Builds the "getAmazonToken" request from an app db id and a device id given to the builder's
 * constructor; the command sets no response class and no endpoint, so both getters return null.
 */
package com.solrafen.norranex.network.commands;

import java.util.Map;

public class GetAmazonTokenCommand extends BaseApiRequest {
    @Override
    public String getCommand() {
        return "getAmazonToken";
    }

    @Override
    public Class getResponseType() {
        return null;
    }

    public static class Builder extends RequestBuilder {
        private String appDbId;
        private String deviceId;

        public Builder(String appDbId, String deviceId) {
            this.appDbId = appDbId;
            this.deviceId = deviceId;
        }

        @Override
        protected String getAppState() {
            return null;
        }

        public GetAmazonTokenCommand build() {
            GetAmazonTokenCommand command = (GetAmazonTokenCommand) super.build();
            Map<String, Object> params = command.getParams();
            // Put without checks, so a null constructor argument reaches the map as null.
            params.put(RequestBuilder.APP_DB_ID_KEY, this.appDbId);
            params.put(RequestBuilder.DEVICE_ID_KEY, this.deviceId);
            return command;
        }

        @Override
        protected GetAmazonTokenCommand createNewCommand() {
            return new GetAmazonTokenCommand();
        }
    }
}
