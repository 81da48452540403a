/*
 * Wraps the template categories Gson reads from a JSON "categories" key; null when absent.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CategoriesResultWrapper(
    @Expose
    @SerializedName("categories")
    var categories: List<TemplateCategoryRemote>? = null
)
