/*
 * Carries a report's payload from JSON, reading fromUserId into ownerId and data into rawData.
 */
package com.solrafen.norranex.datalayer.local.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * appDbId keeps its JSON name and is held as a String.
 */
data class InboxReportData(
    @SerializedName("id")
    @Expose
    var id: String,
    @SerializedName("fromUserId")
    @Expose
    var ownerId: String,
    @SerializedName("appDbId")
    @Expose
    var appDbId: String,
    @SerializedName("data")
    @Expose
    var rawData: RawData
)
