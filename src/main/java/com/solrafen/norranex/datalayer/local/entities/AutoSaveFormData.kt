/*
 * Holds an autosaved form value linked to a form id and an owner, with Gson names set for each
 * serialized field.
 */
package com.solrafen.norranex.datalayer.local.entities

import com.google.gson.annotations.SerializedName
import com.solrafen.norranex.config.values.SFormValue
import java.util.Date

/**
 * timestampUtc is set to the time of construction when omitted, and owner is serialized under the
 * key ownerId.
 */
class AutoSaveFormData(
    val id: Long?,
    @SerializedName("name")
    var name: String,
    @SerializedName("value")
    val value: SFormValue?,
    @SerializedName("formId")
    val formId: Long,
    @SerializedName("timestampUtc")
    val timestampUtc: Date = Date(System.currentTimeMillis()),
    @SerializedName("ownerId")
    var owner: Owner
) {

    data class Owner(
        @SerializedName("userGUID")
        var userGUID: String,
        @SerializedName("userId")
        val userId: Long?
    )

}
