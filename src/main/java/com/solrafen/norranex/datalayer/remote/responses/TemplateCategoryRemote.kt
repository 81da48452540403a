/*
 * Gson model for one template category, mapping the JSON keys id, title and icon to string fields.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TemplateCategoryRemote (
    @SerializedName("id")
    @Expose
    var id: String,

    @SerializedName("title")
    @Expose
    var title: String,

    @SerializedName("icon")
    @Expose
    var icon: String
)
