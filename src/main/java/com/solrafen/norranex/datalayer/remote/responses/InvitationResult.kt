/*
 * Holds the single string read from the JSON "value" key.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.SerializedName

data class InvitationResult(
    @SerializedName("value") val value: String)
