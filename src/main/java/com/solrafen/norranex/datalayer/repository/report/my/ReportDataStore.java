/*
 * Contract for a report store: a ReportQuery yields a Single of OptionalResult holding a
 * ReportsList, and saving or remove-all-then-save of Report lists completes as a Completable.
 */
package com.solrafen.norranex.datalayer.repository.report.my;

import com.solrafen.norranex.datalayer.repository.OptionalResult;
import com.solrafen.norranex.datalayer.local.entities.Report;
import com.solrafen.norranex.datalayer.remote.responses.ReportsList;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface ReportDataStore {

    Single<OptionalResult<ReportsList>> getReports(ReportQuery query);

    Completable save(List<Report> items);

    Completable removeAllReportsAndSave(List<Report> items);
}
