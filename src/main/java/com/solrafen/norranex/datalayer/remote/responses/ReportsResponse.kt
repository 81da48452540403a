/*
 * Gson model for a response whose "result" key holds a ReportsList.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.SerializedName

data class ReportsResponse(
    @SerializedName("result") var result: ReportsList
)
