/*
 * Combines a Room-backed local store with an API-backed remote store. Form lists go through a
 * ResultHandler whose hooks read the cache, decide whether to fetch, and write fetched pages back,
 * while delete, copy and update go to the server only. One shared instance is built lazily under a
 * lock, and a per-user rate limiter governs unforced network reloads.
 */
package com.solrafen.norranex.datalayer.repository.forms.my

import android.content.Context
import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.Form
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.datalayer.repository.OptionalResult
import com.solrafen.norranex.datalayer.repository.RateLimiter
import com.solrafen.norranex.datalayer.repository.Result
import com.solrafen.norranex.datalayer.repository.ResultHandler
import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.TimeUnit

class FormRepository private constructor(private val local: FormDataStore, private val remote: FormDataStore) {

    /**
     * The limiter is keyed by user id and shared by every getForms call, since the repository is a
     * single instance.
     */
    private val repoListRateLimit = RateLimiter<String>(1, TimeUnit.MINUTES)

    fun getForms(userId: String, offset: Int, limit: Int, query: String?, refresh: Boolean): Single<Result<List<Form>>> {
        return object : ResultHandler<List<Form>>() {

            override fun saveCallResult(item: List<Form>): Completable {
                // Search results are never cached. A refresh replaces all of the user's stored
                // forms, and a plain load adds the fetched page to them.
                return if (!query.isNullOrEmpty()) {
                    Completable.complete()
                } else if (refresh) {
                    local.removeUserFormsAndSave(userId, item)
                } else {
                    local.save(item)
                }
            }

            override fun shouldFetch(data: List<Form>?): Boolean {
                // A refresh clears the limiter and always fetches, and the limiter's answer here
                // is discarded. Otherwise a null or empty cache forces a fetch, and a non-empty
                // one fetches only when the limiter allows it for this user.
                return if (refresh) {
                    repoListRateLimit.clear()
                    repoListRateLimit.shouldFetch(userId)
                    true
                } else {
                    data == null || data.isEmpty() || repoListRateLimit.shouldFetch(userId)
                }
            }

            override fun loadFromDb(): Single<OptionalResult<List<Form>>> {
                return local.loadForms(userId, offset, limit, query)
            }

            override fun loadFromApi(): Single<OptionalResult<List<Form>>> {
                return remote.loadForms(userId, offset, limit, query)
            }

            override fun onFetchFailed() {
                // Drops only this user's entry from the limiter after a failed fetch.
                repoListRateLimit.remove(userId)
            }
        }.load()
    }

    /**
     * Only the server is called; the local cache is left as it is here.
     */
    fun deleteForm(formId: String, userId: String): Completable {
        return remote.deleteForm(formId, userId)
    }

    fun copyForm(formId: String, userId: String, appName: String?): Completable {
        return remote.copyForm(formId, userId, appName)
    }

    fun updateForm(formId: String, userId: String, appName: String?): Completable {
        return remote.updateForm(formId, userId, appName)
    }

    companion object {
        private var instance: FormRepository? = null

        /**
         * Synchronized so that concurrent first calls build one instance; later calls ignore the
         * context argument.
         */
        @Synchronized operator fun get(context: Context): FormRepository {
            if (instance == null) {
                val appContext = context.applicationContext
                val db = NorranexFormsDb.get(appContext)
                val local = RoomFormDataStore(db)
                val api = ServerApiImpl()
                val remote = ApiFormDataStore(api)
                instance = FormRepository(local, remote)
            }
            return instance!!
        }
    }
}
