/*
 * Adapts the remote server API to the FormDataStore contract. Listing forms turns an item offset
 * into a page request that uses the application's processor URL. Delete, copy and update go
 * straight to the API, and copy is reduced to a plain completion signal.
 */
package com.solrafen.norranex.datalayer.repository.forms.my

import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.datalayer.local.entities.Form
import com.solrafen.norranex.datalayer.remote.ServerApi
import com.solrafen.norranex.datalayer.remote.requests.FormsRequest
import com.solrafen.norranex.datalayer.repository.OptionalResult
import io.reactivex.Completable
import io.reactivex.Single

class ApiFormDataStore(private val api: ServerApi) : FormDataStore {

    override fun loadForms(userId: String, offset: Int, limit: Int, query: String?): Single<OptionalResult<List<Form>>> {
        val applicationUrl = NorranexApplication.getInstance().processorUrl
        // The API expects a page index rather than an item offset
        val start = offset / limit
        // The fetched list is wrapped in an OptionalResult, matching the type the local store
        // returns.
        return api.getForms(FormsRequest.Builder().apply {
                this.apiEndpoint = applicationUrl
                this.userId = userId
                this.start = start
                this.pageSize = limit
                this.query = query
        }.build())
                .flatMap { forms -> Single.just(OptionalResult.of(forms)) }
    }

    override fun save(forms: List<Form>): Completable {
        throw UnsupportedOperationException()
    }

    override fun removeUserFormsAndSave(userId: String, forms: List<Form>): Completable {
        throw UnsupportedOperationException()
    }

    override fun deleteForm(formId: String, userId: String): Completable {
        return api.deleteForm(formId, userId)
    }

    override fun copyForm(formId: String, userId: String, appName: String?): Completable {
        // Whatever copyFormAndTemplates emits is discarded, so success becomes completion while
        // errors still pass through.
        return api.copyFormAndTemplates(formId, appName, userId)
                .flatMapCompletable { Completable.complete() }
    }

    override fun updateForm(formId: String, userId: String, appName: String?): Completable {
        return api.updateForm(formId, userId, appName)
    }
}
