/*
 * Maps the JSON "applicationId" key onto the Long property appId.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.SerializedName

data class MoveFormRecognitionResponse(
    @SerializedName("applicationId") var appId: Long
)
