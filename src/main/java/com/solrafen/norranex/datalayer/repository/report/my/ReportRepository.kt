/*
 * Provides report lists by pairing a Room-backed store with a server store, behind a single lazily
 * built instance. getReports hands ResultHandler its hooks (local reads, a fetch decision, server
 * reads, saving of fetched pages and a failure callback) and returns what load produces. A
 * RateLimiter keyed by ReportQuery and built with a one-minute window feeds the fetch decision. It
 * is cleared on refresh and has the query removed on failure.
 */
package com.solrafen.norranex.datalayer.repository.report.my

import android.content.Context

import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.datalayer.remote.responses.ReportsList
import com.solrafen.norranex.datalayer.repository.OptionalResult
import com.solrafen.norranex.datalayer.repository.RateLimiter
import com.solrafen.norranex.datalayer.repository.Result
import com.solrafen.norranex.datalayer.repository.ResultHandler

import io.reactivex.Completable
import io.reactivex.Single

import java.util.concurrent.TimeUnit

class ReportRepository private constructor(
    private val local: ReportDataStore,
    private val remote: ReportDataStore
) {

    companion object {
        private var instance: ReportRepository? = null

        @Synchronized
        fun get(context: Context): ReportRepository {
            // The check-then-create is synchronized, so concurrent callers share one instance. The
            // application context keeps the singleton from holding on to a short-lived caller
            // context.
            if (instance == null) {
                val applicationContext = context.applicationContext
                val local = RoomReportDataStore(
                    NorranexFormsDb.get(
                        applicationContext
                    )
                )
                val remote = ApiReportDataStore(
                    ServerApiImpl()
                )
                instance = ReportRepository(local, remote)
            }
            return instance!!
        }
    }

    /**
     * Keys are compared as data class values, so each combination of owner, sort, offset, size,
     * search and form is tracked separately.
     */
    private val repoListRateLimit = RateLimiter<ReportQuery>(1, TimeUnit.MINUTES)

    fun getReports(query: ReportQuery, refresh: Boolean): Single<Result<ReportsList>> {
        return object: ResultHandler<ReportsList>() {

            // region overrides
            override fun loadFromDb(): Single<OptionalResult<ReportsList>> {
                return local.getReports(query)
            }

            override fun shouldFetch(data: ReportsList?): Boolean {
                // A refresh always fetches and clears the limiter for every query, not only this
                // one. The result of this shouldFetch call is ignored.
                return if (refresh) {
                    repoListRateLimit.clear()
                    repoListRateLimit.shouldFetch(query)
                    true
                } else {
                    (data?.reports.isNullOrEmpty() || repoListRateLimit.shouldFetch(query))
                }
            }

            override fun loadFromApi(): Single<OptionalResult<ReportsList>> {
                return remote.getReports(query)
            }

            override fun saveCallResult(item: ReportsList): Completable {
                // Search results are not cached locally
                if (!query.query.isNullOrEmpty()) {
                    return Completable.complete()
                }
                // A refresh clears the stored reports and inserts this page in one transaction.
                // Otherwise the page is added to what is stored.
                return if (refresh) {
                    local.removeAllReportsAndSave(item.reports!!)
                } else {
                    local.save(item.reports!!)
                }
            }

            /**
             * Drops this query's entry from the limiter after a failed fetch.
             */
            override fun onFetchFailed() {
                repoListRateLimit.remove(query)
            }
            // endregion overrides
        }.load()
    }
}
