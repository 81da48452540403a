/*
 * Builds the updateApp call, parsed as StandardResponse. The builder takes an endpoint plus
 * appDbId, appName and userId values. Its build starts from the base build's request, sets the
 * endpoint on it and adds the three values to its params under keys of the same names. The builder
 * reports no app state.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.StandardResponse
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class UpdateAppRequest : BaseApiRequest<StandardResponse>() {
    override fun getCommand(): String {
        return "updateApp"
    }

    override fun getResponseType(): Class<StandardResponse> {
        return StandardResponse::class.java
    }

    class Builder : RequestBuilder<UpdateAppRequest>() {
        var apiEndpoint: String? = null
        var appDbId: String? = null
        var appName: String? = null
        var userId: String? = null

        override fun getAppState(): String? {
            return null
        }

        override fun build(): UpdateAppRequest {
            val request = super.build()
            val params = request.params
            checkNotNull("apiEndpoint", apiEndpoint)
            request.apiEndpoint = apiEndpoint
            // All three values go through addNotNullParam, and build reads the fields only at this
            // point, so set them beforehand.
            addNotNullParam(APP_DB_ID_KEY, appDbId, params)
            addNotNullParam(APP_NAME_KEY, appName, params)
            addNotNullParam(USER_ID_KEY, userId, params)
            return request
        }

        override fun createNewCommand(): UpdateAppRequest {
            return UpdateAppRequest()
        }

        companion object {
            private const val APP_DB_ID_KEY = "appDbId"
            private const val APP_NAME_KEY = "appName"
            private const val USER_ID_KEY = "userId"
        }
    }
}
