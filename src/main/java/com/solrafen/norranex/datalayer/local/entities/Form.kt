/*
 * Models a form's metadata (name, icon, dates, owner id, optional invite count), with every field
 * marked for Gson serialization even under expose-only settings.
 */
package com.solrafen.norranex.datalayer.local.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * inviteCount is the only nullable field and the only one with a default, staying null when
 * omitted.
 */
data class Form(
        @Expose
        @SerializedName("id")
        var id: Long,
        @Expose
        @SerializedName("name")
        var name: String,
        @Expose
        @SerializedName("icon")
        var icon: String,
        @Expose
        @SerializedName("inviteCount")
        var inviteCount: Int? = null,
        @Expose
        @SerializedName("createdDate")
        var createdDate: Date,
        @Expose
        @SerializedName("lastModifiedDate")
        var lastModifiedDate: Date,
        @Expose
        @SerializedName("ownerId")
        var ownerId: String
)
