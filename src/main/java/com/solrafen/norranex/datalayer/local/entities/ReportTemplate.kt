/*
 * Describes a report template by id and type, with an optional url and image. Gson maps it to
 * JSON, and Parceler's @Parcel makes it parcelable.
 */
package com.solrafen.norranex.datalayer.local.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import org.parceler.Parcel

@Parcel
data class ReportTemplate(

    @Expose
    @SerializedName("id")
    var id: String,

    @Expose
    @SerializedName("type")
    var type: ReportTemplateType,
    @Expose
    @SerializedName("url")
    var url: String? = null,
    @Expose
    @SerializedName("image")
    var image: String? = null
)
