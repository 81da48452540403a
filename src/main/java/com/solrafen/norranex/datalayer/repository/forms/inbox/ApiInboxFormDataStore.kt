/*
 * Remote inbox-form source: it turns an item offset into a page request, sends that request to the
 * server endpoint held by the application, and wraps the returned list in an OptionalResult. It
 * only reads, and its write methods throw.
 */
package com.solrafen.norranex.datalayer.repository.forms.inbox

import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.datalayer.local.entities.InboxForm
import com.solrafen.norranex.datalayer.remote.ServerApi
import com.solrafen.norranex.datalayer.remote.requests.InboxFormsRequest
import com.solrafen.norranex.datalayer.repository.OptionalResult

import io.reactivex.Completable
import io.reactivex.Single

class ApiInboxFormDataStore(private val api: ServerApi) :
    InboxFormDataStore {

    override fun loadForms(
        userId: String,
        start: Int,
        pageSize: Int,
        query: String?
    ): Single<OptionalResult<List<InboxForm?>>> {
        val apiEndpoint = NorranexApplication.getInstance().processorUrl
        // The API expects a page index rather than an item offset
        val actualStart = start / pageSize
        val request =
            InboxFormsRequest.Builder().apply {
                this.apiEndpoint = apiEndpoint
                this.userId = userId
                this.start = actualStart
                this.pageSize = pageSize
                this.query = query
            }.build()
        // The flatMap only rewraps each list, and server errors pass through as the Single's
        // error.
        return api.getInboxForms(request)
            .flatMap { list ->
                Single.just(
                    OptionalResult.of(list)
                )
            }
    }

    override fun save(forms: List<InboxForm?>): Completable {
        throw UnsupportedOperationException()
    }

    override fun removeUserFormsAndSave(userId: String, forms: List<InboxForm?>): Completable {
        throw UnsupportedOperationException()
    }
}
