/*
 * Builds the request for the server command getReport, whose reply is read as
 * InboxReportDataResponse. A caller sets apiEndpoint, userGUID and reportId on the nested Builder
 * and then calls build, which takes the request from the base builder, stores the endpoint on it
 * and writes the two identifiers into its params map under the keys in the companion object.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.InboxReportDataResponse
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class InboxReportDataRequest : BaseApiRequest<InboxReportDataResponse>() {
    class Builder : RequestBuilder<InboxReportDataRequest>() {

        var apiEndpoint: String? = null
        var userGUID: String? = null
        var reportId: String? = null

        override fun createNewCommand(): InboxReportDataRequest {
            return InboxReportDataRequest()
        }

        override fun build(): InboxReportDataRequest {
            val request = super.build()
            val params = request.params

            // The endpoint is kept as a field of the request rather than in params, so it is
            // checked on its own, apart from the two identifiers.
            checkNotNull("apiEndpoint", apiEndpoint)
            request.apiEndpoint = apiEndpoint

            addNotNullParam(Builder.USER_GUID_KEY, userGUID, params)

            addNotNullParam(Builder.REPORT_ID_KEY, reportId, params)
            return request
        }

        override fun getAppState(): String? {
            return null
        }

        companion object {
            const val REPORT_ID_KEY = "reportId"
            const val USER_GUID_KEY = "userGUID"
        }
    }

    override fun getCommand(): String = "getReport"

    override fun getResponseType(): Class<InboxReportDataResponse> = InboxReportDataResponse::class.java
}
