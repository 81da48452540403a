/*
 * Gson fills this with one submitted form: report paths for Excel, PDF and Word, a sent flag, a
 * UTC timestamp and user details.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * JSON keys differ from property names: appId is templateId, formId is formControlId and id is
 * submitId; missing keys stay null.
 */
data class FormResponse(
    @SerializedName("appId")
    var templateId: Long? = null,
    @SerializedName("appName")
    var templateName: String? = null,
    @SerializedName("excelReportPath")
    var excelReportPath: String? = null,
    @SerializedName("pdfCustomReportPath")
    var pdfReportPath: String? = null,
    @SerializedName("wordReportPath")
    var wordReportPath: String? = null,
    @SerializedName("formId")
    var formControlId: String? = null,
    @SerializedName("id")
    var submitId: Long? = null,
    @SerializedName("reportName")
    var reportName: String? = null,
    @SerializedName("sent")
    var isSent: Boolean? = null,
    @SerializedName("timestampUtc")
    var timestampUtc: Date? = null,
    @SerializedName("userId")
    var userId: String? = null,
    @SerializedName("userName")
    var userName: String? = null
)
