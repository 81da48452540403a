/*
 * Serves "my" report data by combining a Room store and a server store through a ResultHandler.
 * getReportData supplies hooks to read the local row, decide on a refetch, call the API and save
 * the reply locally, then load() drives them. One shared repository holds a two-minute rate
 * limiter per report id that keeps cached reports from being refetched too often.
 */
package com.solrafen.norranex.datalayer.repository.reportdata.my

import android.content.Context
import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.ReportData
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.datalayer.repository.OptionalResult
import com.solrafen.norranex.datalayer.repository.RateLimiter
import com.solrafen.norranex.datalayer.repository.Result
import com.solrafen.norranex.datalayer.repository.ResultHandler
import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.TimeUnit

internal class ReportDataRepository private constructor(
        private val local: ReportDataDataStore,
        private val remote: ReportDataDataStore) {
    /**
     * Keyed only by reportId, so every user of the singleton shares the same window for a report.
     */
    private val repoListRateLimit = RateLimiter<String>(2, TimeUnit.MINUTES)

    fun getReportData(userGUID: String, reportId: String): Single<Result<ReportData?>> =
            object : ResultHandler<ReportData?>() {
                override fun onFetchFailed() {
                    // Removes the report id after a failed fetch so the failure does not hold back
                    // the next attempt.
                    repoListRateLimit.remove(reportId)
                }

                // No local row means always fetch; an existing row is refetched only when the
                // limiter permits this reportId.
                override fun shouldFetch(data: ReportData?): Boolean =
                        data == null || repoListRateLimit.shouldFetch(reportId)

                override fun loadFromDb(): Single<OptionalResult<ReportData?>> {
                    return local.get(userGUID, reportId)
                }

                override fun loadFromApi(): Single<OptionalResult<ReportData?>> {
                    return remote.get(userGUID, reportId)
                }

                override fun saveCallResult(item: ReportData): Completable {
                    return local.save(item)
                }
            }.load()

    companion object {
        private var instance: ReportDataRepository? = null

        // The lock makes the first call build the stores and repository once; every later call
        // returns that instance.
        @Synchronized
        fun get(context: Context): ReportDataRepository {
            if (instance == null) {
                val db = NorranexFormsDb[context.applicationContext]
                val local = RoomReportDataDataStore(db)
                val api = ServerApiImpl()
                val remote = ApiReportDataDataStore(api)
                instance = ReportDataRepository(local, remote)
            }
            // Cannot be null at this point since the branch above sets it under the lock.
            return instance!!
        }
    }
}
