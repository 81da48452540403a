/*
 * Builds the getFormsAppCategory call, parsed as TemplateCategoriesResponse. The builder needs
 * only the endpoint. Its build takes the request from the base build, checks the endpoint and sets
 * it on the request without adding any parameters, and the builder reports no app state.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.TemplateCategoriesResponse
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class TemplateCategoriesRequest : BaseApiRequest<TemplateCategoriesResponse>() {
    override fun getCommand(): String {
        return "getFormsAppCategory"
    }

    override fun getResponseType(): Class<TemplateCategoriesResponse> {
        return TemplateCategoriesResponse::class.java
    }

    class Builder : RequestBuilder<TemplateCategoriesRequest>() {

        /**
         * This is the builder's only input, and build reads it once, so set it before calling
         * build.
         */
        var apiEndpoint: String? = null
        override fun build(): TemplateCategoriesRequest {
            val request = super.build()
            checkNotNull("apiEndpoint", apiEndpoint)
            request.apiEndpoint = apiEndpoint
            return request
        }

        override fun createNewCommand(): TemplateCategoriesRequest {
            return TemplateCategoriesRequest()
        }

        override fun getAppState(): String? {
            return null
        }
    }
}
