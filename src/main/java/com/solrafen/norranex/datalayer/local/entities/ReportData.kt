/*
 * Holds one report record that Gson maps to and from JSON. The JSON keys fromUserId and data map
 * onto ownerId and rawData.
 */
package com.solrafen.norranex.datalayer.local.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ReportData(

    @Expose
    @SerializedName("id")
    var id: String,

    @Expose
    @SerializedName("fromUserId")
    var ownerId: String,

    @Expose
    @SerializedName("appDbId")
    var appDbId: String,

    @Expose
    @SerializedName("data")
    var rawData: RawData

)
