/*
 * Loads invitations page by page from the data store for one user and an optional app, in the
 * given order, and reports progress through two LiveData streams. The initial load updates both
 * streams, while later ranges update only networkState. A failed load stores a closure that
 * repeats it, and retryAllFailed runs and clears that closure on the executor.
 */
package com.solrafen.norranex.presentation.invitations

import androidx.lifecycle.MutableLiveData
import androidx.paging.PositionalDataSource

import com.solrafen.norranex.datalayer.DataStore
import com.solrafen.norranex.datalayer.NetworkState
import com.solrafen.norranex.datalayer.local.entities.Invitation

import java.util.concurrent.Executor

class InvitationsPositionalDataSource(
   private val repository: DataStore,
   private val formUserId: Long,
   private val appDbId: Long?,
   private val orderBy: String,
   private val retryExecutor: Executor,
) :
   PositionalDataSource<Invitation>() {

   /**
    * Holds at most one pending retry, from the most recent failure; a new failure replaces it.
    */
   private var retry: (() -> Unit)? = null
   val networkState = MutableLiveData<NetworkState>()
   val initialLoad = MutableLiveData<NetworkState>()

   override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<Invitation>) {
      networkState.postValue(NetworkState.LOADING)
      initialLoad.postValue(NetworkState.LOADING)
      val invitationsResult =
         repository.getInvitations(formUserId, appDbId, params.requestedStartPosition, params.requestedLoadSize, orderBy)

      invitationsResult.subscribe(
         { invitations ->
            val state = if (invitations != null && invitations.isNotEmpty()) NetworkState.LOADED else NetworkState.EMPTY
            networkState.postValue(state)
            initialLoad.postValue(state)
            // Results are passed on only when non-empty, at position 0, with the page's size as
            // the total count.
            if (state == NetworkState.LOADED) callback.onResult(invitations, 0, invitations.size)
         },
         { fault ->
            retry = { loadInitial(params, callback) }
            val state = NetworkState.error(fault.message ?: "unknown error")
            networkState.postValue(state)
            initialLoad.postValue(state)
         }
      )
   }

   override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<Invitation>) {
      // Ranges not aligned to the page size get an empty result
      if (params.startPosition % params.loadSize != 0) {
         callback.onResult(emptyList())
         return
      }
      networkState.postValue(NetworkState.LOADING)
      val invitationsResult = repository.getInvitations(
         formUserId,
         appDbId,
         params.startPosition,
         params.loadSize,
         orderBy
      )
      invitationsResult.subscribe(
         { invitations ->
            callback.onResult(invitations)
            networkState.postValue(NetworkState.LOADED)
         },
         { fault ->
            retry = { loadRange(params, callback) }
            networkState.postValue(NetworkState.error(fault.message ?: "unknown error"))
         }
      )
   }

   fun retryAllFailed() {
      // Clearing before the retry runs means a retry that fails again installs a fresh closure
      // instead of being lost.
      val prevRetry = retry
      retry = null
      prevRetry?.let {
         retryExecutor.execute {
            it.invoke()
         }
      }
   }
}
