/*
 * Serves a page of a user's inbox forms by giving a ResultHandler a Room-backed local store and a
 * server-backed remote store. The handler loads from the database, asks shouldFetch whether to
 * call the server, and stores what it fetched through saveCallResult. One rate limiter with a
 * one-minute window, keyed by user and shared by every call on the single instance, gates fetches
 * that are not refreshes, and a failed fetch drops that user's entry. Results of a non-empty
 * search are never written locally.
 */
package com.solrafen.norranex.datalayer.repository.forms.inbox

import android.content.Context

import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.InboxForm
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.datalayer.repository.OptionalResult
import com.solrafen.norranex.datalayer.repository.RateLimiter
import com.solrafen.norranex.datalayer.repository.Result
import com.solrafen.norranex.datalayer.repository.ResultHandler

import io.reactivex.Completable
import io.reactivex.Single

import java.util.concurrent.TimeUnit

class InboxFormRepository private constructor(
    private val local: InboxFormDataStore,
    private val remote: InboxFormDataStore
) {

    companion object {

        private var instance: InboxFormRepository? = null

        @Synchronized
        fun get(context: Context): InboxFormRepository {
            if (instance == null) {
                val db: NorranexFormsDb = NorranexFormsDb.get(context.applicationContext)
                val localDataStore: InboxFormDataStore =
                    RoomInboxFormDataStore(
                        db
                    )
                val apiService = ServerApiImpl()
                val remoteDataStore: InboxFormDataStore =
                    ApiInboxFormDataStore(
                        apiService
                    )
                instance = InboxFormRepository(localDataStore, remoteDataStore)
            }
            return instance!!
        }
    }

    private val repoListRateLimit = RateLimiter<String>(1, TimeUnit.MINUTES)

    fun getForms(
        userId: String, start: Int, pageSize: Int, query: String?, refresh: Boolean
    ): Single<Result<List<InboxForm?>>> {
        return object : ResultHandler<List<InboxForm?>>() {
            override fun onFetchFailed() {
                repoListRateLimit.remove(userId)
            }

            override fun saveCallResult(item: List<InboxForm?>): Completable {
                return if (query != null && query.isNotEmpty()) {
                    // Ignore all of search result.
                    Completable.complete()
                } else {
                    // A refresh replaces the user's stored forms as a whole; a plain page load
                    // only inserts, which keeps rows from other pages.
                    if (refresh) {
                        local.removeUserFormsAndSave(userId, item)
                    } else {
                        local.save(item)
                    }
                }
            }

            override fun shouldFetch(data: List<InboxForm?>?): Boolean {
                // A refresh clears the whole limiter, not just this user, and calls shouldFetch
                // while ignoring its result; a fetch always follows.
                return if (refresh) {
                    repoListRateLimit.clear()
                    repoListRateLimit.shouldFetch(userId)
                    true
                } else {
                    // Otherwise a fetch happens when nothing is cached (null or empty) or when the
                    // limiter allows it for this user, so a cached non-empty page can be served
                    // without a server call.
                    data == null || data.isEmpty() || repoListRateLimit.shouldFetch(userId)
                }
            }

            override fun loadFromDb(): Single<OptionalResult<List<InboxForm?>>> {
                return local.loadForms(userId, start, pageSize, query)
            }

            override fun loadFromApi(): Single<OptionalResult<List<InboxForm?>>> {
                return remote.loadForms(userId, start, pageSize, query)
            }
        }.load()
    }
}
