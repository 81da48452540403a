/*
 * Serves forms from the Room database behind the FormDataStore contract. Reads run a
 * LIKE-filtered, paged DAO query inside a Single, and writes are deferred Completables. The
 * refresh path deletes a user's forms and inserts the new list in one transaction.
 */
package com.solrafen.norranex.datalayer.repository.forms.my

import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.Form
import com.solrafen.norranex.datalayer.repository.OptionalResult
import io.reactivex.Completable
import io.reactivex.Single

class RoomFormDataStore(private val db: NorranexFormsDb) : FormDataStore {

    override fun loadForms(userId: String, offset: Int, limit: Int, query: String?): Single<OptionalResult<List<Form>>> {
        return Single.create { emitter ->
            // SQL LIKE pattern; matches everything when no query is given
            val queryText = query?.let { "%$query%" } ?: "%"
            val entities = db.formsDao().loadForms(userId, offset, limit, queryText)
            // Skips emitting if the subscriber disposed while the DAO call ran.
            if (!emitter.isDisposed) {
                emitter.onSuccess(OptionalResult.ofNullable(entities))
            }
        }
    }

    override fun save(forms: List<Form>): Completable {
        return Completable.fromAction {
            db.formsDao().insert(forms)
        }
    }

    override fun removeUserFormsAndSave(userId: String, forms: List<Form>): Completable {
        return Completable.fromAction {
            // A single transaction means readers never see the user's forms removed without the
            // new ones, and a failing insert rolls back the delete.
            db.runInTransaction {
                db.formsDao().removeUserForms(userId)
                db.formsDao().insert(forms)
            }
        }
    }

    override fun deleteForm(formId: String, userId: String): Completable {
        throw UnsupportedOperationException()
    }

    override fun copyForm(formId: String, userId: String, appName: String?): Completable {
        throw UnsupportedOperationException()
    }

    override fun updateForm(formId: String, userId: String, appName: String?): Completable {
        throw UnsupportedOperationException()
    }
}
