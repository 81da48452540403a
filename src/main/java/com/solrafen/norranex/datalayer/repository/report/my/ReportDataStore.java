package com.solrafen.norranex.datalayer.repository.report.my;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface ReportDataStore {

    Single getReports(ReportQuery query);

    Completable save(List items);

    /**
     * Drops every stored report before saving the given items.
     */
    Completable removeAllReportsAndSave(List items);
}
