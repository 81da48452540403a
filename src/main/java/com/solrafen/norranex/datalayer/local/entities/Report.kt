/*
 * Describes a report as Gson maps it from JSON, with several keys renamed: appDbId becomes formId,
 * appName becomes formName, reportName becomes name, and userEmail, userName and userId become the
 * reportOwner fields. Every field except id and formOwner is optional and defaults to null.
 */
package com.solrafen.norranex.datalayer.local.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

data class Report (
    @Expose @SerializedName("id")
    val id: String,
    @Expose @SerializedName("appDbId") @get:JvmName("getFormId")
    val formId: Long? = null,
    @Expose @SerializedName("appName") @get:JvmName("getFormName")
    val formName: String? = null,
    @Expose @SerializedName("reportName")
    val name: String? = null,
    @Expose @SerializedName("timeStamp") @get:JvmName("getTimeStamp")
    val timeStamp: Date? = null,
    @Expose @SerializedName("userEmail") @get:JvmName("getReportOwnerEmail")
    val reportOwnerEmail : String? = null,
    @Expose @SerializedName("userName")
    @get:JvmName("getReportOwnerName")
    val reportOwnerName : String? = null,
    @Expose @SerializedName("userId")
    @get:JvmName("getReportOwnerId")
    val reportOwnerId : String? = null,
    @Expose @SerializedName("files")
    @get:JvmName("getFiles")
    val files: List<ReportFile>? = null,
    @Expose @SerializedName("formOwner") @get:JvmName("getFormOwner")
    var formOwner: FormOwner
) {
    /**
     * Identifies the owner of the report's form by guid, numeric id and email, read from the JSON
     * keys of the same names.
     */
    data class FormOwner(
        @SerializedName("guid") var guid : String,
        @SerializedName("id") val id : Long,
        @SerializedName("email") val email : String
    )
}
