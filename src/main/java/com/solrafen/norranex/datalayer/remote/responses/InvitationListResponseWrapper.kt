/*
 * Gson maps the JSON to a page of invitations: the invitations list, which may be null, plus a
 * total count.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.SerializedName
import com.solrafen.norranex.datalayer.local.entities.Invitation

data class InvitationListResponseWrapper(
    @SerializedName("invitations") var invitations: List<Invitation>? = null,
    @SerializedName("total") var total: Int
)
