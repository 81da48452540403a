/*
 * Uploads form submissions that were queued while offline, as a JobScheduler job that starts once
 * any network is available. scheduleSync enqueues the job. onStartJob shows an ongoing
 * notification and runs submitOfflineData on an io thread. That method reads unfinished tasks in
 * batches of 15 and passes each batch to sendFormSubmits, repeating until a batch is empty or a
 * task fails. The Boolean outcome comes back on the main thread, where the job is finished and
 * showResult posts the result. The disposable container is shared with onStopJob, which drops a
 * pending result.
 */
package com.solrafen.norranex.presentation.util

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context

import com.solrafen.norranex.config.database.orm.FormSubmitTaskHelper
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord
import com.solrafen.norranex.gcm.NotificationChannelType
import com.solrafen.norranex.gcm.NorranexNotification
import com.solrafen.norranex.service.OfflineSubmitService
import com.solrafen.norranex.submit.SubmitFormData
import com.solrafen.norranex.submit.SyncFormSubmit
import com.solrafen.norranex.utils.SubmitUtils

import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.InvalidClassException
import java.sql.SQLException

import timber.log.Timber

  class OfflineSubmitJobService : JobService() {
    private var notification: NorranexNotification? = null
    /**
     * Holds the upload subscription so onStopJob can dispose it; clear, unlike dispose, leaves the
     * container usable for a later start of the service.
     */
    private val compositeDisposable = CompositeDisposable()

    companion object {

      // A fixed id means scheduling again replaces any pending job of this service instead of
      // adding a second one.
      private const val JOB_ID = 133

      fun scheduleSync(context: Context) {
        // The job waits at least 3 seconds, needs any network connection and is kept across
        // reboots.
        val builder = JobInfo.Builder(
            JOB_ID,
            ComponentName(context, OfflineSubmitJobService::class.java)
        )
            .setMinimumLatency(3000L)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPersisted(true)
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // schedule returns RESULT_SUCCESS or RESULT_FAILURE; the code is only logged, so a failed
        // schedule is not retried here.
        val code = scheduler.schedule(builder.build())
        Timber.i("code = %s", code)
      }
    }

    override fun onStartJob(params: JobParameters): Boolean {
      Timber.i("start")
      notification = NorranexNotification.Builder(
          applicationContext,
          NotificationChannelType.OFFLINE_SUBMIT
      )
          .showIndeterminateProgress()
          .setOngoing(true)
          .setMessage("Data sync is in progress")
          .setTitle("Norranex Forms")
          .build()
      // The notification is kept in the field so showResult can cancel this ongoing progress
      // notification later.
      notification!!.show(applicationContext)
      compositeDisposable.add(
          Single.create(SingleOnSubscribe<Boolean> { emitter ->
            var result = false

            // Any exception, including the SQLException rethrown by submitOfflineData, is logged
            // and reported as false, which makes showResult schedule the job again.
            try {
              result = submitOfflineData()
            } catch (e: Exception) {
              Timber.e(e)
            }

            // After onStopJob clears the container the emitter is disposed, so no result is
            // delivered and neither jobFinished nor showResult runs.
            if (!emitter.isDisposed) {
              emitter.onSuccess(result)
            }
          })
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe { result ->
                // The job is finished before showResult, whose scheduleSync would otherwise stop
                // this still running job.
                jobFinished(params, false)
                showResult(result)
              }
      )
      // Returning true keeps the job, and the process, running until the upload on the io thread
      // calls jobFinished; retries come from scheduleSync in showResult.
      return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
      Timber.i("stop")
      // Returning true asks the scheduler to run the job again under its retry policy.
      compositeDisposable.clear()
      return true
    }

    @Throws(SQLException::class)
    private fun submitOfflineData(): Boolean {
      val taskHelper = FormSubmitTaskHelper.getHelper(applicationContext)
      val submittedTasks = try {
        val limit = 15L
        // Reads at most 15 unfinished tasks per pass; the helper is closed in finally whether the
        // read succeeds or throws.
        taskHelper.getAllUnfinishedBatch(limit)
      } catch (e: SQLException) {
        // An InvalidClassException cause means stored records can no longer be deserialized, so
        // the unfinished tasks are deleted; the error is still rethrown, so this run counts as
        // failed.
        if (e.cause is InvalidClassException) {
          try {
            taskHelper.deleteUnfinished()
          } catch (e1: Exception) {
            Timber.e(e1)
          }
        }
        throw e
      } finally {
        taskHelper.close()
      }
      // An empty batch means nothing is left, which counts as success and also ends the recursion
      // below.
      if (submittedTasks.isEmpty()) {
        Timber.i("No items to submit!")
        return true
      }
      val applicationContext = this.applicationContext
      val result = sendFormSubmits(submittedTasks, applicationContext)

      // Finished tasks were removed, so the next call reads the next batch. For example, 40 tasks
      // that all succeed give batches of 15, 15 and 10, then an empty read that returns true. Any
      // failed task stops the loop, so unfinished tasks are not retried in this run.
      return if (result) {
        submitOfflineData()
      } else {
        result
      }
    }

    /**
     * Submits every task in turn and returns true only if each one finished; a failure or
     * exception does not stop the loop, so later tasks are still tried. Finished tasks are removed
     * from storage, and unfinished ones are written back with their updated submit state.
     */
    fun sendFormSubmits(taskRecords: List<FormSubmitTaskRecord>, context: Context): Boolean {
      Timber.i("Items to submit: %s", taskRecords.size)

      var result = true
      for (task in taskRecords) {
        try {
          Timber.i("submit started")
          val universalForm = SubmitUtils.getUniversalFormFromRecord(task)
          val submitFormData =
            OfflineSubmitService.getSubmitFormData(universalForm, task)
          val syncFormSubmit = SyncFormSubmit()
          syncFormSubmit.submit(submitFormData, true)
          if (submitFormData.isFinished) {
            Timber.i("data has been sent")
            SubmitUtils.removeFormSubmissionTask(context, task.id)
            result = result and true
          } else {
            OfflineSubmitService.updateSubmitFormData(submitFormData, task)
            SubmitUtils.updateFormSubmissionTask(context, task)
            result = result and false
          }
        } catch (e: Exception) {
          Timber.e(e)
          result = result and false
        }
      }

      return result
    }

    private fun showResult(success: Boolean) {
      Timber.i("Result = %s", success)

      if (!success) {
        scheduleSync(applicationContext)
      }

      // Removes the ongoing progress notification before the result notification is posted in its
      // place.
      notification?.cancel(applicationContext)

      val message = if (success) "Data was successfully synced" else "Data sync failed"
      val resultNotification =
        NorranexNotification.Builder(this, NotificationChannelType.OFFLINE_SUBMIT)
        .setTitle("Norranex Forms")
        .setMessage(message)
        .build()
      resultNotification.show(this)
    }

  }
