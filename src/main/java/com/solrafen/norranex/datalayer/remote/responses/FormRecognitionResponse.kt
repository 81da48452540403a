/*
 * Gson maps the JSON applicationId, formId and userId here; applicationId arrives as appId, and
 * userId may be null.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.SerializedName

data class FormRecognitionResponse(
    @SerializedName("applicationId")
    var appId: Long,
    @SerializedName("formId")
    var formId: String,
    @SerializedName("userId")
    var userId: Int?

)
