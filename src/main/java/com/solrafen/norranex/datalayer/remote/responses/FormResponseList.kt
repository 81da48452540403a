/*
 * Outer envelope whose JSON "result" object holds the FormResultWrapper with the forms list.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FormResponseList(
    @Expose
    @SerializedName("result")
    var result: FormResultWrapper? = null
)
