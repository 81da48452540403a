/*
 * Describes the copyReport call, whose reply is read as CopyReportResponse; its builder sets the
 * endpoint and adds reportId, userId and appDbId params to the request that super.build() creates.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.CopyReportResponse
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class CopyReportRequest : BaseApiRequest<CopyReportResponse>() {

	public override fun getCommand(): String {
		return "copyReport"
	}

	override fun getResponseType(): Class<CopyReportResponse> {
		return CopyReportResponse::class.java
	}

	class Builder : RequestBuilder<CopyReportRequest>() {
		var apiEndpoint: String? = null
		var reportId: String? = null
		var userId: String? = null
		/**
		 * Unlike the other ids here, appDbId is a Long, so it is handed to addNotNullParam as a
		 * number rather than a string.
		 */
		var appDbId: Long?= null

		override fun createNewCommand(): CopyReportRequest {
			return CopyReportRequest()
		}

		override fun getAppState(): String? {
			return null
		}

		override fun build(): CopyReportRequest {
			val request = super.build()
			val params = request.getParams()
			// The endpoint is the only value checked before use; the params are passed through
			// addNotNullParam.
			checkNotNull("apiEndpoint", apiEndpoint)
			request.apiEndpoint = apiEndpoint
			addNotNullParam(REPORT_ID_KEY, reportId, params)
			addNotNullParam(USER_ID_KEY, userId, params)
			addNotNullParam(APP_DB_ID_KEY, appDbId, params)
			return request
		}

		companion object {
			private const val REPORT_ID_KEY = "reportId"
			private const val USER_ID_KEY = "userId"
			private const val APP_DB_ID_KEY = "appDbId"
		}
	}
}
