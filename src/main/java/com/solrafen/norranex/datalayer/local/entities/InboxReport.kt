/*
 * Maps one inbox report from JSON and renames several keys on the way in: appDbId becomes formId,
 * appName becomes formName, reportName becomes name, and the three user keys become the
 * reportOwner fields.
 */
package com.solrafen.norranex.datalayer.local.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * Only id and forUserId are required when built in Kotlin, and the rest default to null; forUserId
 * is the only var, so it can be set after construction.
 */
data class InboxReport(
    @SerializedName("id")
    @Expose
    val id: String,
    @SerializedName("appDbId")
    @Expose
    val formId: Long? = null,
    @SerializedName("appName")
    @Expose
    val formName: String? = null,
    @SerializedName("reportName")
    @Expose
    val name: String? = null,
    @SerializedName("timeStamp")
    @Expose
    val timeStamp: Date? = null,
    @SerializedName("userEmail")
    @Expose
    val reportOwnerEmail: String? = null,
    @SerializedName("userName")
    @Expose
    val reportOwnerName: String? = null,
    @SerializedName("userId")
    @Expose
    val reportOwnerId: String? = null,
    @SerializedName("files")
    @Expose
    val files: List<ReportFile>? = null,
    @SerializedName("forUserId")
    @Expose
    var forUserId: String
)
