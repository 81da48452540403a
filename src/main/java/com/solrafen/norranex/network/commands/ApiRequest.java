package com.solrafen.norranex.network.commands;

import java.util.Map;

/**
 * One call of the server API: the command name, the URL it is posted to, its form fields and files,
 * and the class its JSON answer is read into.
 *
 * @param <T> the type of the answer
 */
public interface ApiRequest<T> {

    String getCommand();

    String getApiEndpoint();

    Map<String, Object> getParams();

    /**
     * Files sent as parts of a multipart body, by field name.
     */
    Map<String, FileParams> getFiles();

    Class<T> getResponseType();

    class FileParams {
        public final String fileName;
        public final String mimeType;
        public final String filePath;

        public FileParams(String fileName, String mimeType, String filePath) {
            this.fileName = fileName;
            this.mimeType = mimeType;
            this.filePath = filePath;
        }
    }
}
