/*
 * Builds the sendFormAppFeedback call, which expects an EmptyResponse. The builder gathers an
 * endpoint, a user name, liked and disliked points, an email and free-text feedback. Build takes
 * the request from the base build, sets the endpoint, then writes every other field into the
 * params map. Set the fields before calling build.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder
import com.solrafen.norranex.network.responses.EmptyResponse

class SendFormAppFeedback : BaseApiRequest<EmptyResponse>() {

    override fun getCommand(): String {
        return "sendFormAppFeedback"
    }

    override fun getResponseType(): Class<EmptyResponse> {
        return EmptyResponse::class.java
    }

    class Builder : RequestBuilder<SendFormAppFeedback>() {

        var apiEndpoint: String? = null
        var userName: String? = null
        var dislike: String? = null
        var like: String? = null
        var email: String? = null
        var feedback: String? = null

        override fun getAppState(): String? {
            return null
        }

        override fun createNewCommand(): SendFormAppFeedback {
            return SendFormAppFeedback()
        }

        override fun build(): SendFormAppFeedback {
            val formAppFeedback = super.build()
            val params = formAppFeedback.params
            checkNotNull("apiEndpoint", apiEndpoint)
            formAppFeedback.apiEndpoint = apiEndpoint
            // The type parameter is the request's own command, read through getCommand, so the map
            // gets type=sendFormAppFeedback.
            addNotNullParam(
                TYPE_KEY,
                formAppFeedback.command,
                params
            )
            // Each remaining field goes in under its own key from the companion, for example like
            // under like and userName under userName.
            addNotNullParam(LIKE_KEY, like, params)
            addNotNullParam(DISLIKE_KEY, dislike, params)
            addNotNullParam(FEEDBACK_KEY, feedback, params)
            addNotNullParam(EMAIL_KEY, email, params)
            addNotNullParam(USERNAME_KEY, userName, params)
            return formAppFeedback
        }

        companion object {
            private const val TYPE_KEY = "type"
            private const val LIKE_KEY = "like"
            private const val DISLIKE_KEY = "dislike"
            private const val EMAIL_KEY = "email"
            private const val USERNAME_KEY = "userName"
            private const val FEEDBACK_KEY = "feedback"
        }
    }
}
