/*
 * Pairs a report file's type with its URL for Gson. The type field is read and written through
 * ReportFileTypeAdapter rather than Gson's default enum handling.
 */
package com.solrafen.norranex.datalayer.local.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.solrafen.norranex.datalayer.local.typeadapters.ReportFileTypeAdapter

data class ReportFile(

    @Expose
    @SerializedName(value = "type")
    @JsonAdapter(value = ReportFileTypeAdapter::class)
    val type: ReportFileType,

    @Expose
    @SerializedName(value = "url")
    val url: String

)
