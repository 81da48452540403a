/*
 * Wraps one optional raw string, which Gson converts through RawDataTypeAdapter.
 */
package com.solrafen.norranex.datalayer.local.entities

import com.google.gson.annotations.JsonAdapter
import com.solrafen.norranex.datalayer.local.typeadapters.RawDataTypeAdapter

@JsonAdapter(RawDataTypeAdapter::class)
data class RawData(
    var dataStr: String? = null
)
