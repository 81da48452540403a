package com.solrafen.norranex.datalayer.repository

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers

/**
 * Provides a resource backed by both the database and the network.
 *
 * The cached data is loaded from the database first. If `shouldFetch()` returns `true`
 * for it, the data is requested from the API, saved into the database, passed through
 * `processResponse()` and emitted with a SUCCESS status. If the network call fails,
 * `onFetchFailed()` is called and a FAILED result carrying the cached data is emitted.
 * Otherwise the cached data is emitted with a SUCCESS status.
 */

abstract class MappingResultHandler<RequestType, ResultType> {

    fun load(): Single<Result<ResultType>> {

        // Database errors are not recovered and propagate as a Single error.
        return loadFromDb()

            .subscribeOn(Schedulers.io())
            .flatMap { optionalData: OptionalResult<ResultType> ->
                val data = optionalData.get()

                // Receives null when the database result is empty.
                if (shouldFetch(data)) {
                    fetchFromNetwork(data)
                        .subscribeOn(Schedulers.io())
                } else {
                    Single.just(Result.success<ResultType>(data))
                }
            }
    }

    private fun fetchFromNetwork(cachedData: ResultType?): Single<Result<ResultType>> {
        // An empty API result fails at `!!` and becomes a FAILED result carrying the cached data.
        return loadFromApi()
            .flatMap { data: OptionalResult<RequestType> ->

                val d = data.get()!!

                // The raw response is saved first. processResponse runs only after the save
                // completes, and its output, not the saved value, is emitted.
                saveCallResult(d)
                    .andThen(
                        Single.just(d).map {
                            // An exception thrown here becomes a FAILED result with the cached
                            // data.
                            processResponse(it)
                        }.map {
                            Result.success<ResultType>(it)
                        }
                    )
                    .subscribeOn(Schedulers.io())
            }

            .onErrorResumeNext { t ->
                Single.create { emitter: SingleEmitter<Result<ResultType>> ->
                    onFetchFailed()

                    if (!emitter.isDisposed) {
                        // Skipped once the subscriber has disposed.
                        emitter.onSuccess(Result.error(t, cachedData))
                    }
                }.subscribeOn(Schedulers.io())
            }
    }

    /**
     * Must not return null: RxJava map rejects null results, which would turn a saved response
     * into a FAILED result.
     */
    protected abstract fun processResponse(response: RequestType): ResultType

    /**
     * Called to save the result of the API response into the database.
     */
    protected abstract fun saveCallResult(data: RequestType): Completable


    /**
     * Called with the data in the database to decide whether it should be
     * fetched from the network.
     */
    protected abstract fun shouldFetch(value: ResultType?): Boolean


    /**
     * Called to get the cached DATA from the database.
     */
    protected abstract fun loadFromDb(): Single<OptionalResult<ResultType>>


    /**
     * Called to create the API call.
     */
    protected abstract fun loadFromApi(): Single<OptionalResult<RequestType>>


    /**
     * Called when the fetch fails. The child class may want to reset components
     * like rate limiter.
     */
    protected abstract fun onFetchFailed()


}
