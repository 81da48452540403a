/*
 * Holds one invitation record as Gson reads and writes it: each property maps to the JSON key in
 * its @SerializedName, and the status is converted through InvitationStatusTypeAdapter instead of
 * Gson's default enum handling.
 */
package com.solrafen.norranex.datalayer.local.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.solrafen.norranex.datalayer.local.typeadapters.InvitationStatusTypeAdapter
import java.util.Date

/**
 * All properties are var and non-null, so a record can be updated in place; the sender and the
 * recipient each carry their own id, email and name.
 */
data class Invitation(
    @Expose @SerializedName("id") var id: Long,
    @Expose @SerializedName("appDbId") var appDbId: Long,
    @Expose @SerializedName("appName") var appName: String,
    @Expose @SerializedName("date") var date: Date,
    @Expose @SerializedName("fromUserEmail") var fromUserEmail: String,
    @Expose @SerializedName("fromUserId") var fromUserId: Long,
    @Expose @SerializedName("fromUserName") var fromUserName: String,
    @Expose @SerializedName("status") @JsonAdapter(
        InvitationStatusTypeAdapter::class
    ) var status: InvitationStatus,
    @Expose @SerializedName("toUserEmail") var toUserEmail: String,
    @Expose @SerializedName("toUserId") var toUserId: Long,
    @Expose @SerializedName("toUserName") var toUserName: String,
    @Expose @SerializedName("key") var key: String
)
