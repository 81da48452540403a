/*
 * The response body's JSON "result" key holds one InvitationListResponseWrapper.
 */
package com.solrafen.norranex.datalayer.remote.responses

import com.google.gson.annotations.SerializedName

data class InvitationListResponse(
    @SerializedName("result") val result: InvitationListResponseWrapper
)
