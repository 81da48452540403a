/*
 * Serves inbox report pages through a ResultHandler that combines a Room store with the server
 * store. For each request, shouldFetch decides whether the server is asked, using a per-query rate
 * limiter that a refresh resets. Server results without search text are stamped with the
 * requesting user and cached, and a refresh replaces the stored reports. A failed fetch drops the
 * query's limiter entry, and one shared instance is built lazily from the application context.
 */
package com.solrafen.norranex.datalayer.repository.report.inbox

import android.content.Context
import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.datalayer.remote.responses.InboxReportsList
import com.solrafen.norranex.datalayer.repository.RateLimiter
import com.solrafen.norranex.datalayer.repository.ResultHandler
import io.reactivex.Completable
import java.util.concurrent.TimeUnit

class InboxReportRepository private constructor(
    private val local: InboxReportDataStore,
    private val remote: InboxReportDataStore
) {

    /**
     * Keyed by the whole query, so two queries that differ only in start or in search text count
     * as separate keys.
     */
    private val repoListRateLimit = RateLimiter<InboxReportQuery>(1, TimeUnit.MINUTES)

    fun getReports(query: InboxReportQuery, refresh: Boolean) =
        object : ResultHandler<InboxReportsList>() {
            override fun saveCallResult(item: InboxReportsList): Completable {
                // Search results are not cached locally
                return if (query.query.isNullOrEmpty()) {
                    if (refresh) {
                        // onEach sets forUserId on every report and returns the same list, so the
                        // local store can later select these reports by userId.
                        local.removeAllReportsAndSave(item.reports!!.onEach { it.forUserId = query.userId })
                    } else {
                        local.save(item.reports!!.onEach { it.forUserId = query.userId })
                    }
                } else {
                    Completable.complete()
                }
            }

            override fun shouldFetch(list: InboxReportsList?) = when {
                refresh -> {
                    // The limiter is emptied and this query recorded so its window starts now; the
                    // limiter's answer is ignored because a refresh always fetches.
                    repoListRateLimit.clear()
                    repoListRateLimit.shouldFetch(query)
                    true
                }
                // Nothing cached for this query means the server is asked without consulting the
                // limiter.
                list?.reports.isNullOrEmpty() -> true
                else -> repoListRateLimit.shouldFetch(query)
            }

            override fun loadFromDb() = local.getReports(query)

            override fun loadFromApi() = remote.getReports(query)

            // Removing the entry lets the next request for the same query try the server again
            // instead of waiting out the window.
            override fun onFetchFailed() = repoListRateLimit.remove(query)

        }.load()


    companion object {
        private var instance: InboxReportRepository? = null

        @Synchronized
        fun get(context: Context): InboxReportRepository {
            if (instance == null) {
                // The application context outlives any Activity passed in, so the shared instance
                // keeps no screen alive.
                val applicationContext = context.applicationContext
                val db = NorranexFormsDb.get(applicationContext)
                val local = RoomInboxReportDataStore(db)
                val remote = ApiInboxReportDataStore(ServerApiImpl())
                instance = InboxReportRepository(local, remote)
            }
            return instance!!
        }
    }
}
