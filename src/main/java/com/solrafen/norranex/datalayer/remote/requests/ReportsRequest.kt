/*
 * Builds the paged getReports call, whose reply is parsed as ReportsResponse. The builder's fields
 * are read only inside build. Build takes the request from the base build, sets the endpoint and
 * fills the params map with search text, owner, paging, a form filter and an optional sort.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.ReportsResponse
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class ReportsRequest : BaseApiRequest<ReportsResponse>() {
    override fun getCommand(): String {
        return "getReports"
    }

    override fun getResponseType(): Class<ReportsResponse> {
        return ReportsResponse::class.java
    }

    class Builder : RequestBuilder<ReportsRequest>() {

        var appOwnerId: String? = null
        var apiEndpoint: String? = null
        var query: String? = null
        /**
         * Unless the caller overrides them, the paging values are start 0 and pageSize 10.
         */
        var start: Int? = 0
        var pageSize: Int? = 10
        var orderBy: ReportOrderByType? = null
        var formId: Long? = null

        override fun build(): ReportsRequest {
            val request = super.build()
            val params = request.params
            checkNotNull("apiEndpoint", apiEndpoint)
            request.apiEndpoint = apiEndpoint
            addNullableParam(QUERY_KEY, query, params)
            // The owner id goes out under the literal key userId and the form id under appDbId,
            // not under the builder's field names.
            addNotNullParam("userId", appOwnerId, params)
            addNotNullParam(START_KEY, start, params)
            addNotNullParam(PAGE_SIZE_KEY, pageSize, params)
            addNullableParam("appDbId", formId, params)
            // Sorting is written only when orderBy is set, as the enum's wire string, so DATE puts
            // orderBy=date in the map.
            orderBy?.let {
                params[ORDER_BY_KEY] = it.nameStr
            }

            return request
        }

        override fun createNewCommand(): ReportsRequest {
            return ReportsRequest()
        }

        override fun getAppState(): String? {
            return null
        }

        companion object {
            const val QUERY_KEY: String = "query"
            const val START_KEY: String = "start"
            const val PAGE_SIZE_KEY: String = "pageSize"
            const val ORDER_BY_KEY: String = "orderBy"
        }
    }

    enum class ReportOrderByType(val nameStr: String) {
        FORM_NAME("appName"), DATE("date"), USER("userName");
    }
}
