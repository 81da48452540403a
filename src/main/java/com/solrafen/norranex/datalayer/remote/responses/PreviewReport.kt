/*
 * Pairs a Report with a result string, both read from their JSON keys.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.SerializedName

data class PreviewReport(
    @SerializedName("report") var report: Report,
    @SerializedName("result") var result: String
)
