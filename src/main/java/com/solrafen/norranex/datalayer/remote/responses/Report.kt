/*
 * Describes one report from JSON by its name, content type and URL; isComplete arrives as a
 * String, not a Boolean.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.SerializedName

data class Report(
    @SerializedName("isComplete") var isComplete: String,
    @SerializedName("reportContentType") var reportContentType: String,
    @SerializedName("reportName") var reportName: String,
    @SerializedName("reportUrl") var reportUrl: String
)
