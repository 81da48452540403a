/*
 * Reads and writes inbox report data in the local Room database. get runs the DAO query when
 * subscribed and emits the row wrapped in OptionalResult; save defers the insert until its
 * Completable is subscribed.
 */
package com.solrafen.norranex.datalayer.repository.reportdata.inbox

import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.InboxReportData
import com.solrafen.norranex.datalayer.repository.OptionalResult
import io.reactivex.Completable
import io.reactivex.Single

internal class RoomInboxReportDataDataStore(private val db: NorranexFormsDb) : InboxReportDataDataStore {

    /**
     * The query takes reportId alone; userGUID is not passed to it.
     */
    override fun get(userGUID: String, reportId: String): Single<OptionalResult<InboxReportData?>> =
            Single.create { emitter ->
                val inboxReportData = db.inboxReportDataDao().loadInboxReportData(reportId)
                // Skips emitting when the subscriber disposed during the query; an exception from
                // the DAO reaches onError through Single.create.
                if (!emitter.isDisposed)
                    emitter.onSuccess(OptionalResult.ofNullable(inboxReportData ))
            }

    override fun save(data: InboxReportData): Completable {
        return Completable.fromAction { db.inboxReportDataDao().insert(data) }
    }
}
