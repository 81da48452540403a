/*
 * Outer envelope whose "result" object carries the InboxFormResultWrapper holding inbox forms.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class InboxFormsResponse(
    @Expose
    @SerializedName("result")
    var result: InboxFormResultWrapper? = null
)
