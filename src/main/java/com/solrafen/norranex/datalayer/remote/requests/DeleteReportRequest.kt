/*
 * Describes the deleteReport call, whose reply is read as a StandardResponse; the builder copies
 * the checked endpoint onto the request and adds reportId and userGUID params.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.StandardResponse
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class DeleteReportRequest : BaseApiRequest<StandardResponse>() {

	public override fun getCommand(): String {
		return "deleteReport"
	}

	override fun getResponseType(): Class<StandardResponse> {
		return StandardResponse::class.java
	}

	class Builder : RequestBuilder<DeleteReportRequest>() {
		var apiEndpoint: String? = null
		var reportId: String? = null
		/**
		 * Sent under the key userGUID; this builder takes no separate user id.
		 */
		var userGUID: String? = null

		override fun createNewCommand(): DeleteReportRequest {
			return DeleteReportRequest()
		}

		override fun getAppState(): String? {
			return null
		}

		/**
		 * Builds in the same order as the other request builders: the request from super.build(),
		 * then the endpoint check and copy, then the params.
		 */
		override fun build(): DeleteReportRequest {
			val request = super.build()
			val params = request.getParams()
			checkNotNull("apiEndpoint", apiEndpoint)
			request.apiEndpoint = apiEndpoint
			addNotNullParam(REPORT_ID_KEY, reportId, params)
			addNotNullParam(USER_GUID_KEY, userGUID, params)
			return request
		}

		companion object {
			private const val REPORT_ID_KEY = "reportId"
			private const val USER_GUID_KEY = "userGUID"
		}
	}
}
