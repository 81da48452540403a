/*
 * Keeps templates, categories and their links in the Room database as the local copy of what
 * ApiTemplateDataStore fetches. Reads are Single.create blocks that run their DAO query only when
 * subscribed, on the subscribing thread, and pass the result to OptionalResult.ofNullable. Writes
 * are Completable actions, each run inside one database transaction so that the steps apply
 * together. Paging takes an offset and a limit, as the remote calls do.
 */
package com.solrafen.norranex.datalayer.repository.template

import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.Template
import com.solrafen.norranex.datalayer.local.entities.TemplateCategory
import com.solrafen.norranex.datalayer.local.entities.TemplateCategoryRelation
import com.solrafen.norranex.datalayer.repository.OptionalResult
import io.reactivex.Completable
import io.reactivex.Single

class RoomTemplateDataStore(private val db: NorranexFormsDb) {


    fun getTemplateCategories(): Single<OptionalResult<List<TemplateCategory>>> {
        return Single
                .create { e ->
                    val categories = db.templatesDao().loadCategories()
                    // Once the subscriber has disposed, the result is dropped instead of emitted.
                    if (!e.isDisposed) {
                        e.onSuccess(OptionalResult.ofNullable(categories))
                    }
                }
    }


    fun getTemplates(categoryId: String, from: Int, limit: Int): Single<OptionalResult<List<Template>>> {
        return Single
                .create { e ->
                    val templates = db.templatesDao().getTemplateForCategory(categoryId, from, limit)
                    if (!e.isDisposed) {
                        e.onSuccess(OptionalResult.ofNullable(templates))
                    }
                }
    }


    fun clearAndSaveTemplateCategories(data: List<TemplateCategory>): Completable =
            Completable.fromAction {
                // The delete and the insert share one transaction, so an empty table between them
                // is never left behind on its own.
                db.runInTransaction {
                    // Every template is removed along with the categories, not just the
                    // categories, so a category refresh also empties the cached templates.
                    db.templatesDao().removeAllTemplates()
                    db.templatesDao().removeAllCategories()
                    db.templatesDao().insertCategories(data)
                }
            }


    fun saveTemplates(data: List<Template>, relation: List<TemplateCategoryRelation>): Completable =
            Completable.fromAction {
                db.runInTransaction {
                    // Templates are written before the relations that name them.
                    db.templatesDao().insertTemplates(data)
                    db.templatesDao().insertRelations(relation)
                }
            }

    fun clearAndSaveTemplates(categoryId: String, data: List<Template>, relations: List<TemplateCategoryRelation>): Completable =
            Completable.fromAction {
                db.runInTransaction {
                    // Only the templates for this one category are removed before the new page is
                    // inserted; other categories keep their rows.
                    db.templatesDao().removeTemplatesForCategory(categoryId)
                    db.templatesDao().insertTemplates(data)
                    db.templatesDao().insertRelations(relations)
                }
            }

    fun searchTemplates(offset: Int, limit: Int, query: String): Single<OptionalResult<List<Template>>> {
        return Single.create { e ->
            val templates = db.templatesDao().searchTemplate(offset, limit, "%$query%")
            if (!e.isDisposed) {
                e.onSuccess(OptionalResult.ofNullable(templates))
            }
        }
    }

}
