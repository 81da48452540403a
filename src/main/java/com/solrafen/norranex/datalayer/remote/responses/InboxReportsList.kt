/*
 * Gson maps the JSON to a page of inbox reports: the reports list, which is null when absent, plus
 * a total count.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.SerializedName
import com.solrafen.norranex.datalayer.local.entities.InboxReport

data class InboxReportsList(
    @SerializedName("reports") var reports: List<InboxReport>? = null,
    @SerializedName("total") var total: Int
)
