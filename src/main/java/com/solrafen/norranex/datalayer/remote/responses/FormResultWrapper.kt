/*
 * Parses the "forms" JSON array directly into local Form entities; the list is null when the key
 * is absent.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solrafen.norranex.datalayer.local.entities.Form

data class FormResultWrapper(
    @Expose
    @SerializedName("forms")
    var forms: List<Form>? = null
)
