/*
 * Gson model with an optional result; with no @SerializedName, Gson reads it under the key
 * "result".
 */
package com.solrafen.norranex.datalayer.remote.responses

data class StandardResponse(
    var result: StandardResultWrapper? = null
)
