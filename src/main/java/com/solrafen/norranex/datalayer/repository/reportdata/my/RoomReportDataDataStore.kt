/*
 * Reads and writes "my" report data in the local Room database. get queries the DAO when
 * subscribed and emits the result through OptionalResult; save wraps the insert in a Completable
 * that runs on subscription.
 */
package com.solrafen.norranex.datalayer.repository.reportdata.my

import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.ReportData
import com.solrafen.norranex.datalayer.repository.OptionalResult
import io.reactivex.Completable
import io.reactivex.Single

internal class RoomReportDataDataStore(private val db: NorranexFormsDb) : ReportDataDataStore {

    /**
     * Only reportId reaches the query; userGUID is not used.
     */
    override fun get(userGUID: String, reportId: String): Single<OptionalResult<ReportData?>> =
            Single.create { emitter ->
                val reportData = db.reportsDataDao().loadReportData(reportId)
                // Emits nothing if the subscriber disposed during the query; DAO exceptions go to
                // onError via Single.create.
                if (!emitter.isDisposed)
                    emitter.onSuccess(OptionalResult.ofNullable(reportData ))
            }

    override fun save(data: ReportData): Completable {
        return Completable.fromAction { db.reportsDataDao().insert(data) }
    }
}
