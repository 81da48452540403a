/*
 * Reads the capitalised "Result" key, and Gson matches key names case-sensitively.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.SerializedName

data class InvitationResponse(
    @SerializedName("Result") val result: InvitationResult)
