package com.solrafen.norranex.datalayer.repository

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers

abstract class ResultHandler<ResultType> {

    fun load(): Single<Result<ResultType>> {

        // Errors from loadFromDb are not caught here and reach the subscriber as a Single error.
        // Only the network path turns failures into a FAILED result.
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
        // An empty API result throws a NullPointerException at `!!`. It is handled like any fetch
        // error and yields FAILED with the cached data.
        return loadFromApi()
            .flatMap { data: OptionalResult<ResultType> ->

                val d = data.get()!!

                // Success is emitted only after the save completes. A save error also yields
                // FAILED with the cached data.
                saveCallResult(d)
                    .andThen(Single.just(Result.success<ResultType>(d)))
                    .subscribeOn(Schedulers.io())
            }

            .onErrorResumeNext { t ->
                Single.create { emitter: SingleEmitter<Result<ResultType>> ->
                    onFetchFailed()

                    if (!emitter.isDisposed) {
                        // Nothing is emitted if the subscriber has already disposed.
                        emitter.onSuccess(Result.error(t, cachedData))
                    }
                }.subscribeOn(Schedulers.io())
            }
    }


    /**
     * Called to save the result of the API response into the database.
     */
    protected abstract fun saveCallResult(data: ResultType & Any): Completable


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
    protected abstract fun loadFromApi(): Single<OptionalResult<ResultType>>


    /**
     * Called when the fetch fails. The child class may want to reset components
     * like rate limiter.
     */
    protected abstract fun onFetchFailed()


}
