/*
 * Builds the resendInvitation call, whose reply is parsed as StandardResponse. The builder holds
 * an endpoint and an invitation id. Its build takes the request from the base build, sets the
 * endpoint on it and adds the id to its params under invitationId. The builder reports no app
 * state.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.StandardResponse
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class ResendInvitationRequest : BaseApiRequest<StandardResponse>() {
    override fun getCommand(): String {
        return "resendInvitation"
    }

    override fun getResponseType(): Class<StandardResponse> {
        return StandardResponse::class.java
    }

    class Builder : RequestBuilder<ResendInvitationRequest>() {
        var apiEndpoint: String? = null
        var invitationId: String? = null

        override fun createNewCommand(): ResendInvitationRequest {
            return ResendInvitationRequest()
        }

        override fun getAppState(): String? {
            return null
        }

        override fun build(): ResendInvitationRequest {
            val request = super.build()
            val params = request.params
            // The endpoint is checked before it is copied onto the request, and the id is added
            // last.
            checkNotNull("apiEndpoint", apiEndpoint)
            request.apiEndpoint = apiEndpoint
            addNotNullParam(INVITATION_ID_KEY, invitationId, params)
            return request
        }

        companion object {
            private const val INVITATION_ID_KEY = "invitationId"
        }
    }
}
