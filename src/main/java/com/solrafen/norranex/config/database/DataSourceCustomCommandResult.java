package com.solrafen.norranex.config.database;

import com.solrafen.norranex.config.database.query.DataSourceOperationResult;

/**
 * The answer to a custom data source command: the server's code (0 for success), its message on
 * failure, and whether the data source's records must be loaded again.
 */
public class DataSourceCustomCommandResult extends DataSourceOperationResult {

    private static final long serialVersionUID = 1L;

    private int errorCode;
    private String errorMessage;
    private boolean needUpdate;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
