/*
 * Holds one form record for Gson. Each JSON key matches its property name, and every field is a
 * mutable, non-null var.
 */
package com.solrafen.norranex.datalayer.local.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * Gson fills these fields by reflection, so a key missing from the JSON can still leave a non-null
 * property null.
 */
data class InboxForm(
    @SerializedName("id")
    @Expose
    var id: Long,
    @SerializedName("name")
    @Expose
    var name: String,
    @SerializedName("icon")
    @Expose
    var icon: String,
    @SerializedName("createdDate")
    @Expose
    var createdDate: Date,
    @SerializedName("lastModifiedDate")
    @Expose
    var lastModifiedDate: Date,
    @SerializedName("ownerId")
    @Expose
    var ownerId: String,
    @SerializedName("invitationKey")
    @Expose
    var invitationKey: String
)
