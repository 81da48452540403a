/*
 * Fetches "my" report data from the server for the repository's remote side. get combines the
 * current processor URL, the user GUID and the report id into a request and wraps the reply in
 * OptionalResult; save is not supported and throws.
 */
package com.solrafen.norranex.datalayer.repository.reportdata.my

import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.datalayer.local.entities.ReportData
import com.solrafen.norranex.datalayer.remote.ServerApi
import com.solrafen.norranex.datalayer.remote.requests.ReportDataRequest
import com.solrafen.norranex.datalayer.repository.OptionalResult
import io.reactivex.Completable
import io.reactivex.Single

internal class ApiReportDataDataStore(private val api: ServerApi) : ReportDataDataStore {

    override fun get(userGUID: String,
                     reportId: String): Single<OptionalResult<ReportData?>> {
        // Looked up per call, so the request always targets the processor URL set at that moment.
        val url = NorranexApplication.getInstance().processorUrl
        val request = ReportDataRequest.Builder().apply {
                this.apiEndpoint = url
                this.userGUID = userGUID
                this.reportId = reportId
        }.build()
        return api.getReportData(request).flatMap { item -> Single.just(OptionalResult.ofNullable(item)) }
    }

    override fun save(data: ReportData): Completable {
        // Throws immediately rather than returning a failed Completable; only the local store
        // receives saves.
        throw UnsupportedOperationException()
    }
}
