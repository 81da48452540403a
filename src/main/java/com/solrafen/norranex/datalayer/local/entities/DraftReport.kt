/*
 * Describes a draft report: an optional form value, the form's name and string id, an optional
 * timestamp, a deletion flag and an owner with contact details.
 */
package com.solrafen.norranex.datalayer.local.entities

import com.google.gson.annotations.SerializedName
import com.solrafen.norranex.config.values.SFormValue
import java.util.Date

/**
 * Being a data class, copy(isDeleted = true) gives a changed instance and equality compares every
 * field.
 */
data class DraftReport(
        val id: Long?,
        @SerializedName("name")
        val name: String,
        @SerializedName("value")
        val value: SFormValue?,
        @SerializedName("formName")
        val formName: String,
        @SerializedName("formId")
        val formId: String,
        @SerializedName("timestampUtc")
        val timestampUtc: Date?,
        @SerializedName("owner")
        val owner: Owner,
        @SerializedName("isDeleted")
        val isDeleted: Boolean
) {

    /**
     * userGUID is the only mutable owner field, so it can be reassigned after construction.
     */
    data class Owner(
            @SerializedName("userGUID")
            var userGUID: String,
            @SerializedName("userId")
            val userId: Long?,
            @SerializedName("userName")
            val userName: String,
            @SerializedName("userEmail")
            val userEmail: String
    )
}
