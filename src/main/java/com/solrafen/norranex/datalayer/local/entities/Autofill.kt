/*
 * Pairs an optional form value with a form id and a timestamp that defaults to the moment the
 * object is constructed.
 */
package com.solrafen.norranex.datalayer.local.entities

import com.google.gson.annotations.SerializedName
import com.solrafen.norranex.config.values.SFormValue
import java.util.Date

class Autofill(
        val id: Long?,
        @SerializedName("value")
        val value: SFormValue?,
        @SerializedName("formId")
        val formId: Long,
        @SerializedName("timestampUtc")
        val timestampUtc: Date = Date(System.currentTimeMillis())
)
