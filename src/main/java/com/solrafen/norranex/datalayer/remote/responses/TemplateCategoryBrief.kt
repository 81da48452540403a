package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A category as a template lists it: only its id is needed to link the template to the category.
 */
data class TemplateCategoryBrief(
    @SerializedName("id")
    @Expose
    var id: String
)
