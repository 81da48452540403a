/*
 * The response body's JSON "result" key holds one InboxReportsList.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.SerializedName

data class InboxReportsResponse(
    @SerializedName("result") var result: InboxReportsList
)
