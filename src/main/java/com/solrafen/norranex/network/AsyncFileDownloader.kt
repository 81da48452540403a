/*
 * Downloads a URL into a file on the RxJava io scheduler and returns a ReplaySubject that emits
 * the (url, file) pair once the body is written. Calls for a URL that is already downloading share
 * the same subject, so one request serves them all. The map entry is removed on success or error,
 * so a later call starts a fresh download.
 */
package com.solrafen.norranex.network

import android.util.Log
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject
import java.io.File
import java.io.FileOutputStream
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.apache.commons.io.IOUtils

object AsyncFileDownloader {

    private val downloadSubjects: MutableMap<String, ReplaySubject<Pair<String, File>>> = HashMap()

    /**
     * This call blocks. It uses a copy of the given client with a 90 s connect timeout and a 15
     * min read timeout, and it throws on a non-2xx response before the file is opened.
     */
    private fun downloadSync(url: String, file: File, client: OkHttpClient) {
        Log.d("Download:", "Start $file from $url")
        val request: Request = Request.Builder().get().url(url).build()
        val call = client.newBuilder()
            .connectTimeout(90, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.MINUTES)
            .build()
            .newCall(request)
        call.execute().use { response ->
        if (!response.isSuccessful) {
            throw Exception("Request unsuccessful. Error loading file $url")
        }
        FileOutputStream(file).use { fos ->
            IOUtils.copy(response.body()!!.byteStream(), fos)
        }
        }
    }

    fun download(url: String, file: File, client: OkHttpClient): ReplaySubject<Pair<String, File>> {
        val pair = Pair(url, file)
        // A repeat call for a URL already in the map returns the existing subject, so its file and
        // client arguments are not used.
        return synchronized(downloadSubjects) { if (downloadSubjects.containsKey(url)) {
            downloadSubjects[url]!!
        } else {
            val subject = ReplaySubject.create<Pair<String, File>>()
            downloadSubjects[url] = subject
            Observable.just(pair)
                .subscribeOn(Schedulers.io())
                .map { downloadSync(it.first, it.second, client); it }
                .doOnNext{
                    Log.d("Download:", "File loaded " + it.second + " from " + it.first)
                    synchronized(downloadSubjects) { downloadSubjects.remove(it.first) }
                }
                .doOnError { synchronized(downloadSubjects) { downloadSubjects.remove(url) } }
                .subscribe(subject)

            subject
        } }
    }
}
