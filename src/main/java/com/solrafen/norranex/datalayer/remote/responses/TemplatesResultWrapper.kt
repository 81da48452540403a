/*
 * Gson model for a list of templates and its total. @JsonAdapter makes Gson read the "templates"
 * array through TemplateListAdapter, and "total" is read as an Int. Templates defaults to null.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.solrafen.norranex.datalayer.local.typeadapters.TemplateListAdapter

data class TemplatesResultWrapper(
    @JsonAdapter(TemplateListAdapter::class)
    @SerializedName("templates")
    @Expose
    var templates: List<TemplateRemote>? = null,

    @SerializedName("total")
    @Expose
    var total: Int
)
