package com.solrafen.norranex.datalayer.repository.reportdata.inbox;

import com.solrafen.norranex.datalayer.repository.OptionalResult;

import com.solrafen.norranex.datalayer.local.entities.InboxReportData;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface InboxReportDataDataStore {

    Completable save(InboxReportData item);

    /**
     * Looks up one item by user GUID and report id.
     */
    Single<OptionalResult<InboxReportData>> get(String userGUID, String reportId);

}
