/*
 * Same shape as FormResultWrapper, but the "forms" array is parsed into local InboxForm entities
 * instead of Form.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solrafen.norranex.datalayer.local.entities.InboxForm

data class InboxFormResultWrapper(
    @Expose
    @SerializedName("forms")
    var forms: List<InboxForm>? = null
)
