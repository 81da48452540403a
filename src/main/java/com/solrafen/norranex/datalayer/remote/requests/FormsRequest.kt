/*
 * Describes the getForms call, whose reply is read as FormResponseList, with optional userId and
 * query filters and start and pageSize paging values. The builder writes all four through
 * addNullableParam into the request from super.build().
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.FormResponseList
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class FormsRequest : BaseApiRequest<FormResponseList>() {

    override fun getResponseType(): Class<FormResponseList> {
        return FormResponseList::class.java
    }

    override fun getCommand(): String {
        return "getForms"
    }

    class Builder : RequestBuilder<FormsRequest>() {
        var apiEndpoint: String? = null
        var query: String? = null
        var userId: String? = null
        /**
         * Paging defaults to start 0 and pageSize 10; both are nullable, so a caller can also
         * clear them.
         */
        var start: Int? = 0
        var pageSize: Int? = 10

        override fun createNewCommand(): FormsRequest {
            return FormsRequest()
        }

        override fun getAppState(): String? {
            return null
        }

        override fun build(): FormsRequest {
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
     * These keys are public, unlike the private key constants in the copy and delete requests, so
     * other code can refer to them.
     */
    companion object {
        const val PAGE_SIZE_KEY = "pageSize"
        const val QUERY_KEY = "query"
        const val START_KEY = "start"
    }
}
