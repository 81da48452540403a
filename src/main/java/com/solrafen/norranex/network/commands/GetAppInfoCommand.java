/*
 * Builds the "getAppInfo" request; its abstract builder must be subclassed, takes the app id and
 * user id up front, and sends them with the code version and no appState.
 */
package com.solrafen.norranex.network.commands;

import com.solrafen.norranex.network.NewNorranexRequestor;

import java.util.Map;

public class GetAppInfoCommand extends BaseApiRequest {
    private GetAppInfoCommand() {
    }

    @Override
    public String getCommand() {
        return "getAppInfo";
    }

    @Override
    public Class getResponseType() {
        return null;
    }

    public static abstract class BaseGetAppInfoBuilder extends RequestBuilder {
        private long appId;
        private int userId;

        public BaseGetAppInfoBuilder(long appId, int userId) {
            this.appId = appId;
            this.userId = userId;
        }

        @Override
        protected String getAppState() {
            return null;
        }

        public GetAppInfoCommand build() {
            GetAppInfoCommand command = (GetAppInfoCommand) super.build();
            Map<String, Object> params = command.getParams();
            // Both values come from the constructor and are put unchecked; appId goes in as a Long
            // under the appDbId key.
            params.put(RequestBuilder.APP_DB_ID_KEY, this.appId);
            params.put(RequestBuilder.USER_ID_KEY, this.userId);
            // CODE_VERSION_KEY is "codeVersion", the key the base build() already filled with this
            // same value.
            params.put(RequestBuilder.CODE_VERSION_KEY, NewNorranexRequestor.CODE_VERSION);
            return command;
        }

        @Override
        protected GetAppInfoCommand createNewCommand() {
            return new GetAppInfoCommand();
        }
    }
}
