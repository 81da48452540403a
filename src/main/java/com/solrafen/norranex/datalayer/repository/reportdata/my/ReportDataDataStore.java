package com.solrafen.norranex.datalayer.repository.reportdata.my;

import com.solrafen.norranex.datalayer.repository.OptionalResult;

import com.solrafen.norranex.datalayer.local.entities.ReportData;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface ReportDataDataStore {

    Completable save(ReportData item);

    /**
     * Looks up one item by user GUID and report id.
     */
    Single<OptionalResult<ReportData>> get(String userGUID, String reportId);

}
