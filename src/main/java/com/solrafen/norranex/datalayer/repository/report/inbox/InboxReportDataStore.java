/*
 * Contract for an inbox-report store: reports are fetched through an InboxReportQuery as a Single
 * of OptionalResult holding an InboxReportsList, and saving and remove-all-then-save of report
 * lists complete as Completables.
 */
package com.solrafen.norranex.datalayer.repository.report.inbox;

import com.solrafen.norranex.datalayer.repository.OptionalResult;
import com.solrafen.norranex.datalayer.local.entities.InboxReport;
import com.solrafen.norranex.datalayer.remote.responses.InboxReportsList;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface InboxReportDataStore {

    Single<OptionalResult<InboxReportsList>> getReports(InboxReportQuery query);

    Completable save(List<InboxReport> items);

    Completable removeAllReportsAndSave(List<InboxReport> items);

}
