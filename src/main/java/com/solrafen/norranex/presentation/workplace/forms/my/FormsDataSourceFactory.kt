/*
 * Builds the positional data sources that page a user's forms for one fixed Query. It publishes
 * each new source through sourceLiveData so FormViewModel can read its state and retry it.
 */
package com.solrafen.norranex.presentation.workplace.forms.my

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.solrafen.norranex.datalayer.local.entities.Form
import com.solrafen.norranex.datalayer.repository.forms.my.FormRepository

import java.util.concurrent.Executor

class FormsDataSourceFactory(
    private val repository: FormRepository,
    private val query: FormViewModel.Query,
    private val retryExecutor: Executor
) : DataSource.Factory<Int, Form>() {

    val sourceLiveData = MutableLiveData<PositionalFormsDataSource>()

    /**
     * Paging calls this for the first load and again after each invalidation. postValue is used
     * because create can run off the main thread.
     */
    override fun create(): DataSource<Int, Form> {
        val source = PositionalFormsDataSource(repository, query, retryExecutor)
        sourceLiveData.postValue(source)
        return source
    }
}
