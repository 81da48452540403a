/*
 * Exposes draft-report database operations as deferred RxJava Completable and Single sources, so
 * no database work runs until a caller subscribes, on whatever scheduler that subscription uses.
 * One shared instance, built lazily from the application database, serves all callers.
 */
package com.solrafen.norranex.datalayer.repository.draftsreport

import android.content.Context

import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.DraftReport

import io.reactivex.Completable
import io.reactivex.Single

class DraftsReportRepository private constructor(private val db: NorranexFormsDb) {
    companion object {
        private var instance: DraftsReportRepository? = null

        /**
         * Synchronized so that concurrent first calls build only one instance; the application
         * context is used so the singleton does not keep an Activity alive.
         */
        @Synchronized
        fun get(context: Context): DraftsReportRepository {
            if (instance == null) {
                val db: NorranexFormsDb = NorranexFormsDb.get(context.applicationContext)
                instance = DraftsReportRepository(db)
            }
            return instance!!
        }
    }

    fun copy(draftId: Long): Completable {
        return Completable.fromAction {
            db.draftsReportDao().copy(draftId)
        }
    }

    fun delete(draftReport: DraftReport): Completable {
        return Completable.fromAction {
            db.draftsReportDao().delete(draftReport)
        }
    }

    fun loadById(id: Long): Single<DraftReport> {
        return Single.create {
            it.onSuccess(
                db.draftsReportDao().loadById(id)
            )
        }
    }

    fun rename(id: Long, newName: String): Completable {
        return Completable.fromAction {
            db.draftsReportDao().rename(
                id, newName
            )
        }
    }
}
