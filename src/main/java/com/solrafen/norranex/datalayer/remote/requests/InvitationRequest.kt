/*
 * Builds the sendInvitation request, whose reply is read as InvitationResponse. The nested Builder
 * takes the sender id, the target form id and a list of email addresses. build stores the endpoint
 * on the request and passes all three values to addNotNullParam under the keys fromUserId, appDbId
 * and email.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.InvitationResponse
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class InvitationRequest : BaseApiRequest<InvitationResponse>() {
    class Builder : RequestBuilder<InvitationRequest>() {
        var apiEndpoint: String? = null
        /**
         * The email list cannot be null and starts empty, so build always passes a list to
         * addNotNullParam, even one with no addresses. The whole list goes in as a single param
         * value.
         */
        var email: List<String> = mutableListOf()
        var fromUserId: String? = null
        var formId: String? = null

        override fun createNewCommand(): InvitationRequest {
            return InvitationRequest()
        }

        override fun build(): InvitationRequest {
            val request = super.build()
            val params = request.params

            checkNotNull("apiEndpoint", apiEndpoint)
            request.apiEndpoint = apiEndpoint

            addNotNullParam(FROM_USER_ID_KEY, fromUserId, params)
            addNotNullParam("appDbId", formId, params)
            addNotNullParam(EMAIL_KEY, email, params)
            return request
        }

        override fun getAppState(): String? {
            return null
        }

        companion object {
            private const val EMAIL_KEY = "email"
            private const val FROM_USER_ID_KEY = "fromUserId"
        }
    }

    override fun getCommand(): String = "sendInvitation"

    override fun getResponseType(): Class<InvitationResponse> = InvitationResponse::class.java
}
