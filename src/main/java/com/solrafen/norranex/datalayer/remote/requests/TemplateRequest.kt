/*
 * Builds the paged getTemplates call, parsed as TemplateResponse. The builder carries an endpoint,
 * a category filter, search text and paging values. Build takes the request from the base build,
 * sets the endpoint and writes four parameters. Their keys live in the outer class's companion, so
 * other code can refer to TemplateRequest.QUERY_KEY and the rest.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.TemplateResponse
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class TemplateRequest : BaseApiRequest<TemplateResponse>() {

    override fun getCommand(): String {
        return "getTemplates"
    }

    override fun getResponseType(): Class<TemplateResponse> {
        return TemplateResponse::class.java
    }

    class Builder : RequestBuilder<TemplateRequest>() {
        var apiEndpoint: String? = null
        var categoryId: String? = null
        var query: String? = null
        var start: Int? = 0
        /**
         * pageSize is a plain Int that defaults to 10, so unlike start it cannot be set to null.
         */
        var pageSize = 10
        override fun build(): TemplateRequest {
            val request = super.build()
            checkNotNull("apiEndpoint", apiEndpoint)
            request.apiEndpoint = apiEndpoint
            val params = request.params
            // All four values pass through addNullableParam, not addNotNullParam.
            addNullableParam(CATEGORY_ID_KEY, categoryId, params)
            addNullableParam(QUERY_KEY, query, params)
            addNullableParam(START_KEY, start, params)
            addNullableParam(PAGE_SIZE_KEY, pageSize, params)
            return request
        }

        override fun createNewCommand(): TemplateRequest {
            return TemplateRequest()
        }

        override fun getAppState(): String? {
            return null
        }
    }

    companion object {
        const val CATEGORY_ID_KEY: String = "categoryId"
        const val QUERY_KEY: String = "query"
        const val PAGE_SIZE_KEY: String = "pageSize"
        const val START_KEY: String = "start"
    }
}
