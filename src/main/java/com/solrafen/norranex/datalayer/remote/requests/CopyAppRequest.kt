/*
 * Describes the copyApp call: the builder fills a CopyAppRequest with the processor endpoint and
 * the appDbId, appName and userId params, and the request names CopyAppResponse as the type its
 * reply is read into.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.CopyAppResponse
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class CopyAppRequest : BaseApiRequest<CopyAppResponse>() {
	public override fun getCommand(): String {
		return "copyApp"
	}

	override fun getResponseType(): Class<CopyAppResponse> {
		return CopyAppResponse::class.java
	}

	class Builder : RequestBuilder<CopyAppRequest>() {
		var apiEndpoint: String? = null
		var appDbId: String? = null
		var userId: String? = null
		var appName: String? = null

		override fun createNewCommand(): CopyAppRequest {
			return CopyAppRequest()
		}

		override fun getAppState(): String? {
			return null
		}

		/**
		 * super.build() supplies the request instance whose params map is then filled; apiEndpoint
		 * is checked before it is copied onto the request, while the three params go through
		 * addNotNullParam.
		 */
		override fun build(): CopyAppRequest {
			val request = super.build()
			val params = request.getParams()
			checkNotNull("apiEndpoint", apiEndpoint)
			request.apiEndpoint = apiEndpoint
			addNotNullParam("appDbId", appDbId, params)
			addNotNullParam(APP_NAME_KEY, appName, params)
			addNotNullParam(USER_ID_KEY, userId, params)
			return request
		}

		companion object {
			private const val APP_NAME_KEY = "appName"
			private const val USER_ID_KEY = "userId"
		}
	}
}
