/*
 * Gson model for one template, mapping each JSON key named in @SerializedName to a field. Because
 * of @JsonAdapter, Gson parses categories with CategoriesAdapter and screenshots with
 * ScreenshotAdapter instead of its default list handling.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.solrafen.norranex.datalayer.local.typeadapters.CategoriesAdapter
import com.solrafen.norranex.datalayer.local.typeadapters.ScreenshotAdapter

/**
 * Only description and screenshots are nullable. The id, title, icon and categories fields are
 * declared non-null.
 */
data class TemplateRemote(
    @SerializedName("id")
    @Expose
    var id: String,

    @JsonAdapter(CategoriesAdapter::class)
    @SerializedName("categories")
    @Expose
    var categories: List<TemplateCategoryBrief>,

    @SerializedName("title")
    @Expose
    var title: String,

    @SerializedName("icon")
    @Expose
    var icon: String,

    @SerializedName("description")
    @Expose
    var description: String?,

    @JsonAdapter(ScreenshotAdapter::class)
    @SerializedName("screenshots")
    @Expose
    var screenshots: List<String>?
)
