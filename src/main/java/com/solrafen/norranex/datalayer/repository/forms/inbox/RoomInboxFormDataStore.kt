/*
 * Local inbox-form store over the Room database: it reads a page of a user's forms filtered by a
 * text pattern, and it writes fetched forms either by plain insert or by replacing all of a user's
 * rows at once.
 */
package com.solrafen.norranex.datalayer.repository.forms.inbox

import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.InboxForm
import com.solrafen.norranex.datalayer.repository.OptionalResult

import io.reactivex.Completable
import io.reactivex.Single

class RoomInboxFormDataStore(private val db: NorranexFormsDb) :
    InboxFormDataStore {

    override fun loadForms(
        userId: String,
        start: Int,
        pageSize: Int,
        query: String?
    ): Single<OptionalResult<List<InboxForm?>>> {
        return Single.create { emitter ->
            val queryWithWildCards = if (query != null) "%$query%" else "%"
            val list = db.inboxFormsDao().loadForms(
                userId, start, pageSize, queryWithWildCards
            )
            if (!emitter.isDisposed) {
                emitter.onSuccess(
                    OptionalResult.ofNullable(list)
                )
            }
        }
    }

    override fun save(forms: List<InboxForm?>): Completable {
        return Completable.fromAction { db.inboxFormsDao().insert(forms) }
    }

    override fun removeUserFormsAndSave(
        userId: String,
        forms: List<InboxForm?>
    ): Completable {
        return Completable.fromAction {
            // The delete and the insert share one transaction, so a failed insert leaves the old
            // rows in place and readers never see the user's list emptied.
            db.runInTransaction {
                db.inboxFormsDao().removeUserForms(userId)
                db.inboxFormsDao().insert(forms)
            }
        }
    }
}
