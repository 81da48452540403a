/*
 * Builds a new positional data source whenever the paging library asks for one and publishes each
 * new source through sourceLiveData. Observers can then reach the source that is currently
 * loading, for example to retry it or to watch its state.
 */
package com.solrafen.norranex.presentation.workplace.forms.inbox

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.solrafen.norranex.datalayer.local.entities.InboxForm
import com.solrafen.norranex.datalayer.repository.forms.inbox.InboxFormRepository
import java.util.concurrent.Executor

class InboxFormsDataSourceFactory(private val repository: InboxFormRepository,
                                  private val query: InboxFormsViewModel.Query,
                                  private val retryExecutor: Executor) : DataSource.Factory<Int, InboxForm>() {

    val sourceLiveData = MutableLiveData<PositionalInboxFormsDataSource>()

    override fun create(): DataSource<Int, InboxForm> {
        val source = PositionalInboxFormsDataSource(repository, query, retryExecutor)
        // postValue is used because the paging library may call create off the main thread.
        sourceLiveData.postValue(source)
        return source
    }
}
