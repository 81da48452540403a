/*
 * Builds the paged getInboxReports request, whose reply is read as InboxReportsResponse. The
 * nested Builder collects paging, filter and ordering values, and build copies them into the
 * request params: userId, start and pageSize go through addNotNullParam, while query, formId,
 * orderBy and fromUserId go through addNullableParam.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.InboxReportsResponse
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class InboxReportsRequest : BaseApiRequest<InboxReportsResponse>() {
    class Builder : RequestBuilder<InboxReportsRequest>() {

        var apiEndpoint: String? = null
        var userId: String? = null
        var query: String? = null
        /**
         * The paging defaults ask for the first page of ten (start 0, pageSize 10), so a caller
         * that sets neither still sends both values.
         */
        var start: Int? = 0
        var pageSize: Int? = 10
        var formId: Long? = null
        var orderBy: String? = null
        var fromUserId: String? = null


        override fun createNewCommand(): InboxReportsRequest {
            return InboxReportsRequest()
        }

        override fun build(): InboxReportsRequest {
            val request = super.build()
            val params = request.params

            checkNotNull("apiEndpoint", apiEndpoint)
            request.apiEndpoint = apiEndpoint

            addNullableParam(QUERY_KEY, query, params)
            addNotNullParam("userId", userId, params)
            addNotNullParam(START_KEY, start, params)
            addNotNullParam(PAGE_SIZE_KEY, pageSize, params)
            // formId is written under the key appDbId, not formId, so the server receives it under
            // that name.
            addNullableParam("appDbId", formId, params)
            addNullableParam(ORDER_BY_KEY, orderBy, params)
            addNullableParam(FROM_USER_ID_KEY, fromUserId, params)
            return request
        }

        override fun getAppState(): String? {
            return null
        }

        companion object {
            const val FROM_USER_ID_KEY = "fromUserId"
            const val START_KEY = "start"
            const val PAGE_SIZE_KEY = "pageSize"
            const val QUERY_KEY = "query"
            const val ORDER_BY_KEY = "orderBy"
        }
    }

    override fun getCommand(): String = "getInboxReports"

    override fun getResponseType(): Class<InboxReportsResponse> = InboxReportsResponse::class.java
}
