/*
 * Fetches inbox report data from the server for the repository's remote side. get builds a request
 * from the application's current processor URL, the user GUID and the report id, and wraps the
 * reply in OptionalResult; save is not supported here and throws.
 */
package com.solrafen.norranex.datalayer.repository.reportdata.inbox

import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.datalayer.local.entities.InboxReportData
import com.solrafen.norranex.datalayer.remote.ServerApi
import com.solrafen.norranex.datalayer.remote.requests.InboxReportDataRequest
import com.solrafen.norranex.datalayer.repository.OptionalResult
import io.reactivex.Completable
import io.reactivex.Single

internal class ApiInboxReportDataDataStore(private val api: ServerApi) : InboxReportDataDataStore {

    override fun get(userGUID: String,
                     reportId: String): Single<OptionalResult<InboxReportData?>> {
        // Read on every call, so a changed processor URL applies to the next request.
        val url = NorranexApplication.getInstance().processorUrl
        val request = InboxReportDataRequest.Builder().apply {
                this.apiEndpoint = url
                this.userGUID = userGUID
                this.reportId = reportId
        }.build()
        return api.getInboxReportData(request).flatMap { item -> Single.just(OptionalResult.ofNullable(item)) }
    }

    override fun save(data: InboxReportData): Completable {
        // Thrown at call time, before any Completable exists; the repository only saves through
        // the local store.
        throw UnsupportedOperationException()
    }
}
