/*
 * Builds the getFormInvitations request, whose reply is read as InvitationListResponse. The nested
 * Builder holds the sender id, an optional appDbId filter, paging and ordering. build puts the
 * endpoint on the request and the other values into its params under private companion keys, and
 * fromUserId is the only value passed to addNotNullParam.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.InvitationListResponse
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class InvitationListRequest : BaseApiRequest<InvitationListResponse>() {
    override fun getCommand(): String = "getFormInvitations"

    override fun getResponseType(): Class<InvitationListResponse> = InvitationListResponse::class.java

    class Builder : RequestBuilder<InvitationListRequest>() {
        var apiEndpoint: String? = null
        var fromUserId: Long? = null
        var appDbId: Long? = null
        /**
         * The defaults request the first ten entries: start 0 and pageSize 10.
         */
        var start: Int? = 0
        var pageSize: Int? = 10
        var orderBy: String? = null

        override fun createNewCommand(): InvitationListRequest {
            return InvitationListRequest()
        }

        override fun build(): InvitationListRequest {
            val request = super.build()
            val params = request.params

            checkNotNull("apiEndpoint", apiEndpoint)
            request.apiEndpoint = apiEndpoint

            // FORM_USER_ID_KEY holds the text fromUserId, the same key that InboxReportsRequest
            // uses for its sender filter.
            addNotNullParam(FORM_USER_ID_KEY, fromUserId, params)
            addNullableParam(APP_DB_ID_KEY, appDbId, params)
            // Unlike in InboxReportsRequest, start and pageSize go through addNullableParam here,
            // the same path the optional filters take.
            addNullableParam(START_KEY, start, params)
            addNullableParam(PAGE_SIZE, pageSize, params)
            addNullableParam(ORDER_BY_KEY, orderBy, params)
            return request
        }

        override fun getAppState(): String? {
            return null
        }

        companion object {
            private const val FORM_USER_ID_KEY = "fromUserId"
            private const val ORDER_BY_KEY = "orderBy"
            private const val START_KEY = "start"
            private const val PAGE_SIZE = "pageSize"
            private const val APP_DB_ID_KEY = "appDbId"
        }
    }
}
