/*
 * Serves inbox report data by pairing a Room-backed store with a server-backed store inside a
 * ResultHandler. Each call builds a handler whose hooks read the local row, decide whether to
 * refetch, call the API and write the reply back locally, and load() runs them. A two-minute rate
 * limiter keyed by report id, held by the one shared repository, limits how often cached data is
 * refetched.
 */
package com.solrafen.norranex.datalayer.repository.reportdata.inbox

import android.content.Context
import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.InboxReportData
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.datalayer.repository.OptionalResult
import com.solrafen.norranex.datalayer.repository.RateLimiter
import com.solrafen.norranex.datalayer.repository.Result
import com.solrafen.norranex.datalayer.repository.ResultHandler
import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.TimeUnit

internal class InboxReportDataRepository private constructor(
        private val local: InboxReportDataDataStore,
        private val remote: InboxReportDataDataStore) {
    /**
     * Keyed by reportId only, so all users of the shared instance share one window per report.
     */
    private val repoListRateLimit = RateLimiter<String>(2, TimeUnit.MINUTES)

    fun getReportData(userGUID: String, reportId: String): Single<Result<InboxReportData?>> =
            object : ResultHandler<InboxReportData?>() {
                override fun onFetchFailed() {
                    // Clears the failed report id from the limiter so the next call may try the
                    // server again instead of waiting out the window.
                    repoListRateLimit.remove(reportId)
                }

                // A missing local row always triggers a fetch; a cached row is refetched only when
                // the limiter allows this reportId.
                override fun shouldFetch(data: InboxReportData?): Boolean =
                        data == null || repoListRateLimit.shouldFetch(reportId)

                override fun loadFromDb(): Single<OptionalResult<InboxReportData?>> {
                    return local.get(userGUID, reportId)
                }

                override fun loadFromApi(): Single<OptionalResult<InboxReportData?>> {
                    return remote.get(userGUID, reportId)
                }

                override fun saveCallResult(item: InboxReportData): Completable {
                    return local.save(item)
                }
            }.load()

    companion object {
        private var instance: InboxReportDataRepository? = null

        // Built once under the companion lock; later calls get the same repository, stores and
        // limiter.
        @Synchronized
        fun get(context: Context): InboxReportDataRepository {
            if (instance == null) {
                val db = NorranexFormsDb[context.applicationContext]
                val local = RoomInboxReportDataDataStore(db)
                val api = ServerApiImpl()
                val remote = ApiInboxReportDataDataStore(api)
                instance = InboxReportDataRepository(local, remote)
            }
            // Non-null here because the branch above assigns it under the same lock.
            return instance!!
        }
    }
}
