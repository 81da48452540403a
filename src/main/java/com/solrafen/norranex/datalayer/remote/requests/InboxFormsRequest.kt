/*
 * Describes the getInboxForms call, whose reply is read as InboxFormsResponse; it takes the same
 * userId, query, start and pageSize params as FormsRequest and differs only in command and
 * response type.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.InboxFormsResponse
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class InboxFormsRequest : BaseApiRequest<InboxFormsResponse>() {

    override fun getResponseType(): Class<InboxFormsResponse> {
        return InboxFormsResponse::class.java
    }

    override fun getCommand(): String {
        return "getInboxForms"
    }

    class Builder : RequestBuilder<InboxFormsRequest>() {
        var apiEndpoint: String? = null
        var query: String? = null
        var userId: String? = null
        /**
         * The defaults give start 0 and pageSize 10 when the caller leaves them untouched.
         */
        var start: Int? = 0
        var pageSize: Int? = 10

        override fun createNewCommand(): InboxFormsRequest {
            return InboxFormsRequest()
        }

        override fun getAppState(): String? {
            return null
        }

        /**
         * Unlike the copy and delete builders, this one passes every param through
         * addNullableParam, including the defaulted paging values.
         */
        override fun build(): InboxFormsRequest {
            val request = super.build()
            checkNotNull("apiEndpoint", apiEndpoint)
            request.apiEndpoint = apiEndpoint
            val params = request.params
            addNullableParam("userId", userId, params)
            addNullableParam(QUERY_KEY, query, params)
            addNullableParam(START_KEY, start, params)
            addNullableParam(PAGE_SIZE_KEY, pageSize, params)
            return request
        }
    }

    /**
     * These public key constants have the same names and values as those in FormsRequest.
     */
    companion object {
        const val PAGE_SIZE_KEY = "pageSize"
        const val QUERY_KEY = "query"
        const val START_KEY = "start"
    }
}
