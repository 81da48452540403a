/*
 * The response body's JSON "response" key, not "result", holds a PreviewReport.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.SerializedName

data class PreviewReportResponse(
    @SerializedName("response") var response: PreviewReport
)
