/*
 * Builds the moveApp request, whose reply is read as MoveFormRecognitionResponse. Unlike the
 * setter-based builders beside it, this Builder takes the endpoint, the source application id and
 * the user id as non-null constructor arguments. build writes them straight onto the request and
 * into params, with no null checks.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.MoveFormRecognitionResponse
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class MoveFormRecognitionRequest constructor() : BaseApiRequest<MoveFormRecognitionResponse>() {
    override fun getCommand(): String = CMD_NAME

    class Builder constructor(
            private val apiEndpoint: String,
            private val srcAppId: String,
            private val userId: String
    ) : RequestBuilder<MoveFormRecognitionRequest>() {

        override fun createNewCommand(): MoveFormRecognitionRequest {
            return MoveFormRecognitionRequest()
        }

        override fun getAppState(): String? {
            return null
        }

        override fun build(): MoveFormRecognitionRequest {
            val command = super.build()
            command.apiEndpoint = apiEndpoint

            val params = command.params
            // CMD_NAME is used twice, as the command returned by getCommand and as the type param,
            // so both always carry moveApp.
            params.put("type", CMD_NAME)
            params.put("applicationId", srcAppId)
            params.put("userId", userId)
            return command
        }
    }

    companion object {
        private const val CMD_NAME = "moveApp"
    }

    override fun getResponseType(): Class<MoveFormRecognitionResponse> = MoveFormRecognitionResponse::class.java
}
