package com.solrafen.norranex.datalayer;

import io.reactivex.Flowable;

public interface DataStore {
    /**
     * The element type is not fixed by this raw Flowable; formId is boxed, so it may be null.
     */
    Flowable getInvitations(long userId, Long formId, int page, int pageSize, String email);
}
