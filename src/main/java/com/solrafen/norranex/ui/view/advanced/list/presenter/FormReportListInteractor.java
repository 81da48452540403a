/*
 * Fetches a report file for a report list row, using the given requestor when a link is needed.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.network.NewNorranexRequestor;

import io.reactivex.Single;

public interface FormReportListInteractor {
    Single getReport(DatasourceItem datasourceItem, NewNorranexRequestor requestor);
}
