/*
 * Base result shared by data-source operations. It holds a success flag and a flag for whether the
 * operation ran on cached data; both start false. Subclasses may override isSuccess to derive
 * success from their own state.
 */
package com.solrafen.norranex.config.database.query;

import java.io.Serializable;

public class DataSourceOperationResult implements Serializable {

    private static final long serialVersionUID = -7575793571802869335L;
    private boolean success;
    private boolean onCachedData;

    public boolean isOnCachedData() {
        return onCachedData;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setOnCachedData(boolean onCachedData) {
        this.onCachedData = onCachedData;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
