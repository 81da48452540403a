/*
 * Wraps the remote template endpoints of ServerApi and reduces each response to the list it
 * carries, wrapped in an OptionalResult so callers get no response envelope. The list is passed to
 * OptionalResult.ofNullable, and a response with no result reaches it as null rather than
 * throwing. Copying is passed straight through without mapping.
 */
package com.solrafen.norranex.datalayer.repository.template

import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.datalayer.remote.ServerApi
import com.solrafen.norranex.datalayer.remote.requests.TemplateCategoriesRequest
import com.solrafen.norranex.datalayer.remote.responses.TemplateCategoryRemote
import com.solrafen.norranex.datalayer.remote.responses.TemplateRemote
import com.solrafen.norranex.datalayer.repository.OptionalResult
import io.reactivex.Single

class ApiTemplateDataStore(private val api: ServerApi) {

    fun getTemplateCategories(): Single<OptionalResult<List<TemplateCategoryRemote>>> {
        // The processor URL is read from the application singleton on every call, so the request
        // uses whatever value is current when this runs.
        val processorUrl = NorranexApplication.getInstance().processorUrl
        val builder = TemplateCategoriesRequest.Builder()
        builder.apiEndpoint = processorUrl
        val request = builder.build()
        // The safe call on result turns a response without a result body into a null list, not an
        // exception.
        return api.getTemplateCategories(request).map { OptionalResult.ofNullable(it.result?.categories) }
    }

    /**
     * Pages by item offset, as searchTemplates does.
     */
    fun getTemplates(categoryId: String, offset: Int, limit: Int): Single<OptionalResult<List<TemplateRemote>>> {
        return api.getTemplates(categoryId, offset, limit).map { OptionalResult.ofNullable(it.result?.templates) }
    }

    fun searchTemplates(offset: Int, limit: Int, query: String): Single<OptionalResult<List<TemplateRemote>>> {
        return api.searchTemplates(offset, limit, query).map { OptionalResult.ofNullable(it.result?.templates) }
    }

    /**
     * The return type is inferred from api.copyFormAndTemplates and left unwrapped, unlike the
     * other methods.
     */
    fun copyTemplate(id: String, newName: String?, userId: String) =
            api.copyFormAndTemplates(id, newName, userId)
}
