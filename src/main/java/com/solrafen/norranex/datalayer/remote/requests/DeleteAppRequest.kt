/*
 * Describes the deleteApp call, whose reply is read as a StandardResponse; the builder sets the
 * endpoint and adds appDbId and userId params, with the keys written inline rather than as
 * constants.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.StandardResponse
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class DeleteAppRequest : BaseApiRequest<StandardResponse>() {
	public override fun getCommand(): String {
		return "deleteApp"
	}

	override fun getResponseType(): Class<StandardResponse> {
		return StandardResponse::class.java
	}

	class Builder : RequestBuilder<DeleteAppRequest>() {
		var apiEndpoint: String? = null
		var appDbId: String? = null
		var userId: String? = null

		override fun createNewCommand(): DeleteAppRequest {
			return DeleteAppRequest()
		}

		override fun getAppState(): String? {
			return null
		}

		/**
		 * Params are written into the map of the request returned by super.build(), so that call
		 * must come first.
		 */
		override fun build(): DeleteAppRequest {
			val request = super.build()
			val params = request.getParams()
			checkNotNull("apiEndpoint", apiEndpoint)
			request.apiEndpoint = apiEndpoint
			addNotNullParam("appDbId", appDbId, params)
			addNotNullParam("userId", userId, params)
			return request
		}
	}
}
