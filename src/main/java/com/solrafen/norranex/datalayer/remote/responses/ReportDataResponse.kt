/*
 * The response body holds ReportData; @Expose only matters when Gson is built to skip fields that
 * lack it.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solrafen.norranex.datalayer.local.entities.ReportData

data class ReportDataResponse(@Expose @SerializedName("result") var result: ReportData
)
