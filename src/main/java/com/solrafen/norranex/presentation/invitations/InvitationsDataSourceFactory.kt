/*
 * Builds a new positional data source for each paging generation, all sharing the same user, app,
 * ordering and retry executor.
 */
package com.solrafen.norranex.presentation.invitations

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.solrafen.norranex.datalayer.DataStore
import com.solrafen.norranex.datalayer.local.entities.Invitation

import java.util.concurrent.Executor

class InvitationsDataSourceFactory(
   private val repository: DataStore,
   private val formUserId: Long,
   private val appDbId: Long?,
   private val orderBy: String,
   private val retryExecutor: Executor,
) : DataSource.Factory<Int, Invitation>() {
   val sourceLiveData = MutableLiveData<InvitationsPositionalDataSource>()

   override fun create(): DataSource<Int, Invitation> {
      val source = InvitationsPositionalDataSource(repository, formUserId, appDbId, orderBy, retryExecutor)
      // Publishing each new source lets observers reach its network state and retry hook;
      // postValue allows this from a background thread.
      sourceLiveData.postValue(source)
      return source
   }
}
