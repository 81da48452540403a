/*
 * Builds the previewReport request, whose reply is read as PreviewReportResponse. The nested
 * Builder gathers the app and form identifiers, the user id and a data string. build stores the
 * endpoint on the request, then fills params with those values plus the code version and the
 * report type.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord
import com.solrafen.norranex.datalayer.remote.responses.PreviewReportResponse
import com.solrafen.norranex.network.NewNorranexRequestor
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class PreviewReportRequest : BaseApiRequest<PreviewReportResponse>() {
    class Builder : RequestBuilder<PreviewReportRequest>() {
        companion object {
            private const val API_ENDPOINT_KEY = "apiEndpoint"
            private const val DATA_KEY = "data"
            private const val FORM_ID_KEY = "formId"
            private const val USER_REPORT_TYPE_KEY = "userReportType"
        }

        var appId: String? = null
        var formId: String? = null
        /**
         * userId is a plain Int that build always writes with params.put, so a caller who never
         * sets it sends -1.
         */
        var userId: Int = -1
        /**
         * This property is private and the Builder offers no setter for it, so callers cannot
         * change it here and it stays PDF.
         */
        private var userReportType: FormSubmitTaskRecord.UserChosenReportType? = FormSubmitTaskRecord.UserChosenReportType.PDF
        var appDbId: Int? = null
        var apiEndpoint: String? = null
        var data: String? = null

        override fun createNewCommand(): PreviewReportRequest {
            return PreviewReportRequest()
        }

        override fun build(): PreviewReportRequest {
            val command = super.build()
            checkNotNull(Builder.API_ENDPOINT_KEY, apiEndpoint)
            command.apiEndpoint = apiEndpoint
            val params = command.params
            addNotNullParam("appDbId", appDbId, params)
            addNotNullParam("appId", appId, params)
            addNotNullParam(Builder.FORM_ID_KEY, formId, params)
            params.put("userId", userId)
            // Every preview carries NewNorranexRequestor.CODE_VERSION.
            params.put("codeVersion", NewNorranexRequestor.CODE_VERSION)
            checkNotNull(Builder.USER_REPORT_TYPE_KEY, userReportType)
            // The report type is sent as its enum ordinal, so the number depends on the order of
            // the constants in FormSubmitTaskRecord.UserChosenReportType. Reordering those
            // constants changes what the server receives.
            params.put(Builder.USER_REPORT_TYPE_KEY, userReportType!!.ordinal)
            addNotNullParam(Builder.DATA_KEY, data, params)
            return command
        }

         override fun getAppState(): String? {
            return null
        }
    }

    override fun getCommand(): String = "previewReport"

    override fun getResponseType(): Class<PreviewReportResponse> = PreviewReportResponse::class.java
}
