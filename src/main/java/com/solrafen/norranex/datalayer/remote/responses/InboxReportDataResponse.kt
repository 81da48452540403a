/*
 * Wraps a single InboxReportData, a local entity, under the JSON "result" key; unlike the other
 * envelopes, it has no null default.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solrafen.norranex.datalayer.local.entities.InboxReportData

data class InboxReportDataResponse(
    @Expose
    @SerializedName("result")
    var result: InboxReportData
)
