/*
 * Builds the updateReport request that renames a report, whose reply is read as StandardResponse.
 * The nested Builder collects the report id, the new name, the user id and appDbId. build stores
 * the endpoint on the request and passes all four values to addNotNullParam under the keys in its
 * private companion object.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.StandardResponse
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class RenameReportRequest : BaseApiRequest<StandardResponse>() {
    /**
     * The rename is sent as the general updateReport command, with the new name carried in the
     * reportName param.
     */
    override fun getCommand(): String = "updateReport"

    override fun getResponseType(): Class<StandardResponse> = StandardResponse::class.java

    class Builder : RequestBuilder<RenameReportRequest>() {
        var apiEndpoint: String? = null
        var reportId: String? = null
        var reportName: String? = null
        var userId: String? = null
        /**
         * appDbId is a Long here while the other identifiers are Strings, and it is written into
         * params as that Long.
         */
        var appDbId: Long? = null

        override fun createNewCommand(): RenameReportRequest {
            return RenameReportRequest()
        }

        override fun build(): RenameReportRequest {
            val request = super.build()
            val params = request.params

            checkNotNull("apiEndpoint", apiEndpoint)
            request.apiEndpoint = apiEndpoint

            addNotNullParam(REPORT_ID_KEY, reportId, params)
            addNotNullParam(REPORT_NAME_KEY, reportName, params)
            addNotNullParam(USER_ID_KEY, userId, params)
            addNotNullParam(APP_DB_ID_KEY, appDbId, params)
            return request
        }

        override fun getAppState(): String? {
            return null
        }

        companion object {
            private const val USER_ID_KEY = "userId"
            private const val REPORT_NAME_KEY = "reportName"
            private const val REPORT_ID_KEY = "reportId"
            private const val APP_DB_ID_KEY = "appDbId"
        }
    }
}
