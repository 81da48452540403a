package com.solrafen.norranex.datalayer;

import com.solrafen.norranex.datalayer.local.entities.Invitation;

import io.reactivex.Flowable;

import java.util.List;

public interface DataStore {
    /**
     * formId is boxed, so it may be null.
     */
    Flowable<List<Invitation>> getInvitations(long userId, Long formId, int page, int pageSize, String email);
}
