/*
 * Builds a new TemplatePositionalDataSource from the repository, query and retry executor each
 * time paging asks for one, and publishes that source through sourceLiveData.
 */
package com.solrafen.norranex.presentation.templates

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.solrafen.norranex.datalayer.local.entities.Template
import com.solrafen.norranex.datalayer.repository.template.TemplateRepository

import java.util.concurrent.Executor

class TemplateDataSourceFactory(
        private val repository: TemplateRepository,
        private val query: TemplateViewModel.Query,
        private val retryExecutor: Executor
) : DataSource.Factory<Int, Template>() {

    val sourceLiveData = MutableLiveData<TemplatePositionalDataSource>()

    override fun create(): DataSource<Int, Template> {
        val source = TemplatePositionalDataSource(repository, query, retryExecutor)
        // postValue may be called from any thread, and observers receive the new source once the
        // main thread handles the update.
        sourceLiveData.postValue(source)
        return source
    }
}
