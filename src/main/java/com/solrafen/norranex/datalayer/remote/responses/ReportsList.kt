/*
 * A page of entities.Report items plus a total; the qualified name avoids a clash with this
 * package's own Report class.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.SerializedName

data class ReportsList(
    @SerializedName("reports") var reports: List<com.solrafen.norranex.datalayer.local.entities.Report>? = null,
    @SerializedName("total") var total: Int
)
