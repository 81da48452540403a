/*
 * Holds an optional string that Gson reads under the JSON key "value".
 */
package com.solrafen.norranex.datalayer.remote.responses

data class StandardResultWrapper(
    var value: String? = null
)
