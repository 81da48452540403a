package com.solrafen.norranex.datalayer;

import com.solrafen.norranex.datalayer.local.entities.Invitation;

import io.reactivex.Flowable;

import java.util.List;

public interface DataStore {
    /**
     * appDbId is boxed, so it may be null.
     */
    Flowable<List<Invitation>> getInvitations(long fromUserId, Long appDbId, int start, int pageSize, String orderBy);
}
