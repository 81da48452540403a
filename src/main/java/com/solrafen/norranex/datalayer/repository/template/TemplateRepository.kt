/*
 * Serves templates and template categories to callers by building, for each query, a
 * MappingResultHandler whose hooks read from a Room-backed local store, fetch from an API store,
 * map remote data and decide whether to fetch, then calling load(). Template lists are cached
 * locally and refetched at most once per window for each category through one shared RateLimiter.
 * Search asks to fetch every time and stores nothing. Categories are cached and throttled under
 * one fixed key. One repository instance is built lazily from the application context and reused.
 */
package com.solrafen.norranex.datalayer.repository.template

import android.content.Context

import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.Template
import com.solrafen.norranex.datalayer.local.entities.TemplateCategory
import com.solrafen.norranex.datalayer.local.entities.TemplateCategoryRelation
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.datalayer.remote.responses.TemplateRemote
import com.solrafen.norranex.datalayer.repository.OptionalResult
import com.solrafen.norranex.datalayer.repository.RateLimiter
import com.solrafen.norranex.datalayer.repository.MappingResultHandler

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import java.util.concurrent.TimeUnit

class TemplateRepository private constructor(
    private val local: RoomTemplateDataStore,
    private val remote: ApiTemplateDataStore,
    private val mapper: TemplateMapper) {

    /**
     * Template lists use the category id as the key and categories use CATEGORIES_RATE_KEY, so
     * each key keeps its own window inside this single limiter.
     */
    private val repoListRateLimit = RateLimiter<Any>(REFRESH_TIME, TimeUnit.MINUTES)

    fun getTemplates(categoryId: String, start: Int, pageSize: Int, refresh: Boolean) = object : MappingResultHandler<List<TemplateRemote>, List<Template>>() {

        // The whole response is folded into one TemplatesAndRelations and then saved in one call.
        // For example, a template listed under two categories adds one Template and two
        // TemplateCategoryRelation rows.
        override fun saveCallResult(item: List<TemplateRemote>) =
            Observable.fromIterable(item)
                .collectInto(TemplatesAndRelations()) { collected, template ->
                    template.categories.forEach {
                        // A null entry in template.categories throws here and fails the whole save.
                        val relation = TemplateCategoryRelation(template.id, it!!.id)
                        collected.relations.add(relation)
                    }
                    collected.templates.add(mapper.mapFromTemplate(template))
                }
                .flatMapCompletable {
                    // Only the refresh path passes categoryId to the store, so the clear is scoped
                    // by it. A non-refresh page hands the same two lists to saveTemplates.
                    if (refresh) {
                        local.clearAndSaveTemplates(categoryId, it.templates, it.relations)
                    } else {
                        local.saveTemplates(it.templates, it.relations)
                    }
                }

        // A null or empty local result always fetches. Otherwise the fetch waits on the shared REFRESH_TIME
        // window of 3 minutes.
        override fun shouldFetch(list: List<Template>?) = list.isNullOrEmpty() || repoListRateLimit.shouldFetch(categoryId)

        override fun processResponse(response: List<TemplateRemote>) = response.map { mapper.mapFromTemplate(it) }

        override fun onFetchFailed() {
            // Dropping the key means a failed fetch does not hold back the next attempt for this
            // category until the window ends.
            repoListRateLimit.remove(categoryId)
        }

        override fun loadFromDb() = local.getTemplates(categoryId, start, pageSize)

        override fun loadFromApi() = remote.getTemplates(categoryId, start, pageSize)
    }.load()

    fun searchTemplates(start: Int, pageSize: Int, query: String) = object : MappingResultHandler<List<TemplateRemote>, List<Template>>() {

        // Search results are never written, so loadFromDb can only match templates already saved
        // by getTemplates.
        override fun saveCallResult(item: List<TemplateRemote>) = Completable.complete()

        override fun shouldFetch(list: List<Template>?) = true

        override fun processResponse(response: List<TemplateRemote>) = response.map { mapper.mapFromTemplate(it) }

        override fun onFetchFailed() {}

        override fun loadFromDb() = local.searchTemplates(start, pageSize, query)

        override fun loadFromApi() = remote.searchTemplates(start, pageSize, query)
    }.load()

    fun getTemplateCategories() = object : MappingResultHandler<List<TemplateCategory>, List<TemplateCategory>>() {

        override fun saveCallResult(item: List<TemplateCategory>) = local.clearAndSaveTemplateCategories(item)

        // Unlike getTemplates, an empty local category list does not force a fetch, so an empty
        // cache waits on the same window.
        override fun shouldFetch(list: List<TemplateCategory>?) = repoListRateLimit.shouldFetch(CATEGORIES_RATE_KEY)

        override fun processResponse(response: List<TemplateCategory>) = response

        override fun onFetchFailed() {
            repoListRateLimit.remove(CATEGORIES_RATE_KEY)
        }

        override fun loadFromDb() = local.getTemplateCategories()

        // A present response has each remote category mapped and is rewrapped as one list. An
        // absent one becomes an empty OptionalResult rather than an error.
        override fun loadFromApi() = remote.getTemplateCategories().flatMap {
            if (it.isPresent) {
                Observable.fromIterable(it.get()!!)
                    .map { mapper.mapFromRemoteCategory(it) }
                    .toList()
                    .flatMap { list ->
                        Single.just(OptionalResult.ofNullable(list))
                    }
            } else {
                Single.just(OptionalResult.empty<List<TemplateCategory>>())
            }
        }
    }.load()

    /**
     * Goes straight to the remote store, with no caching or rate limiting.
     */
    fun copyTemplate(id: String, formName: String?, userId: String) =
        remote.copyTemplate(id, formName, userId)

    /**
     * Mutable accumulator used only by collectInto during one save.
     */
    private class TemplatesAndRelations {
        val templates = mutableListOf<Template>()
        val relations = mutableListOf<TemplateCategoryRelation>()
    }

    companion object {

        /**
         * The unit comes from TimeUnit.MINUTES where the limiter is built.
         */
        private val REFRESH_TIME = 3 // in minutes
        private val CATEGORIES_RATE_KEY = "categories_key"

        private var instance: TemplateRepository? = null

        /**
         * Synchronized so that concurrent first calls build one instance. Using applicationContext
         * keeps the singleton from holding a shorter-lived context.
         */
        @Synchronized
        operator fun get(context: Context): TemplateRepository {
            if (instance == null) {
                val db = NorranexFormsDb.get(context.applicationContext)
                val local = RoomTemplateDataStore(db)
                val remote = ServerApiImpl()
                val remoteData = ApiTemplateDataStore(remote)
                instance = TemplateRepository(local, remoteData, TemplateMapper())
            }

            return instance!!
        }
    }
}
