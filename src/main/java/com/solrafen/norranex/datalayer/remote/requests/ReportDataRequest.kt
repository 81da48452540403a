/*
 * Builds the getReport call, whose reply is read as ReportDataResponse. A builder collects an
 * endpoint, a user GUID and a report id. Its build takes the request from the base build, sets the
 * endpoint on it and adds the two ids to its params map. Set the fields before calling build,
 * since it reads them only then.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.ReportDataResponse
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class ReportDataRequest : BaseApiRequest<ReportDataResponse>() {
    override fun getCommand(): String {
        return "getReport"
    }

    override fun getResponseType(): Class<ReportDataResponse> {
        return ReportDataResponse::class.java
    }

    class Builder : RequestBuilder<ReportDataRequest>() {

        var reportId: String? = null

        var apiEndpoint: String? = null
        var userGUID: String? = null

        override fun build(): ReportDataRequest {
            // The base build supplies the request instance, and the endpoint and parameters are
            // layered onto it afterwards in that order.
            val request = super.build()
            val params = request.params
            checkNotNull("apiEndpoint", apiEndpoint)
            request.apiEndpoint = apiEndpoint
            addNotNullParam(USER_GUID_KEY, userGUID, params)
            addNotNullParam(REPORT_ID_KEY, reportId, params)

            return request
        }

        override fun createNewCommand(): ReportDataRequest {
            return ReportDataRequest()
        }

        override fun getAppState(): String? {
            return null
        }

        companion object {
            const val USER_GUID_KEY: String = "userGUID"
            const val REPORT_ID_KEY: String = "reportId"
        }
    }
}
