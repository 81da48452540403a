/*
 * Builds an invitation-list request from the app's processor URL and the paging arguments, then
 * hands it to the server API and returns its Flowable unchanged.
 */
package com.solrafen.norranex.datalayer.repository

import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.datalayer.DataStore
import com.solrafen.norranex.datalayer.remote.ServerApi
import com.solrafen.norranex.datalayer.remote.requests.InvitationListRequest
import io.reactivex.Flowable

class RemoteDataStore(private val serverApi: ServerApi) : DataStore {

    override fun getInvitations(
        fromUserId: Long,
        appDbId: Long?,
        start: Int,
        pageSize: Int,
        orderBy: String
    ): Flowable<InvitationListResponse> {
        val processorUrl: String =
            NorranexApplication.getInstance().getProcessorUrl()

        // Integer division turns an item offset into a zero-based page index, which goes into the
        // builder's start field: start 45 with pageSize 20 gives page 2. A pageSize of 0 throws
        // ArithmeticException.
        val page = start / pageSize

        val requestBuilder: InvitationListRequest.Builder = InvitationListRequest.Builder().apply {
            this.apiEndpoint = processorUrl
            this.fromUserId = fromUserId
            this.appDbId = appDbId
            this.start = page
            this.pageSize = pageSize
            this.orderBy = orderBy
        }


        val request = requestBuilder.build()

        return serverApi.getInvitations(request)

    }
}
