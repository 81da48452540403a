/*
 * Drives one audio field in a form. It reacts to presenter clicks by running an executor from
 * clickFactory, and takes the result back through onActivityResult. On success the returned file
 * is moved into app media storage and its path is stored in an SAudioValue. The clip duration is
 * then read on an IO thread and shown as the summary. Each change to value, summary or validity
 * ends in updateModel, which pushes a fresh ViewModel to the presenter. The constructor subscribes
 * to presenter events, so onDestroy is needed to release that subscription and any pending
 * duration read.
 */
package com.solrafen.norranex.groupcontrol.controllers.audio

import android.app.Activity
import android.view.View
import com.google.common.io.Files
import com.solrafen.norranex.config.controls.AudioInput
import com.solrafen.norranex.config.values.SAudioValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.GObservable
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.interfaces.SViewListener
import com.solrafen.norranex.storage.InternalStorageProvider
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.Executor
import com.solrafen.norranex.ui.validation.CompoundValidation
import com.solrafen.norranex.ui.validation.ValidationResult
import com.solrafen.norranex.ui.validation.ValidationsFactory
import com.solrafen.norranex.ui.view.AudioInputViewContract
import com.solrafen.norranex.ui.view.SBundle
import com.solrafen.norranex.ui.view.WaitActivityResult
import com.solrafen.norranex.utils.FileUtils
import com.solrafen.norranex.utils.Utils
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import android.media.MediaMetadataRetriever
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import timber.log.Timber

class AudioInputController(
    private val presenter: AudioPresenter,
    private val toastLauncher: (String) -> Unit,
    private val clickFactory: (AudioInputController) -> Executor,
    input: AudioInput,
    private val labelText: String
) : ViewController,
    WaitActivityResult,
    AudioInputViewContract,
    GObservable,
    Consumer<AudioPresenter.Event>
{

    private val view = presenter.view

    private val controlId: String = input.controlId

    /**
     * Null until setValue first runs; getValue throws until then.
     */
    private var value: SAudioValue? = null
    private var sViewListener: SViewListener? = null
    /**
     * Subscribed during construction, so clicks reach accept as soon as the controller exists;
     * released in onDestroy.
     */
    private val eventDisposable = Observable.wrap(presenter).subscribe(this)
    /**
     * The in-flight duration read started by updateSummary, kept so stopLoading can cancel it.
     */
    private var disposable: Disposable? = null
    private var summaryText: String? = null

    /**
     * Gets an emptiness check only when the input is required.
     */
    private val validation = CompoundValidation().apply {
        if (input.isRequired) {
            add(ValidationsFactory.empty())
        }
    }

    private fun onAudioClick() {
        // A new executor is made on each click.
        val executor = clickFactory(this)
        executor.execute()
    }

    private fun setNewPath(path: String?) {
        // Builds on a clone of the current value under this control id when one exists, otherwise
        // on a new value.
        val audioValue = value?.clone(controlId) ?: SAudioValue(controlId)
        audioValue.path = path
        setValue(audioValue)
        // The listener hears of the change only after setValue has refreshed the view model.
        sViewListener?.onValueChanged(audioValue)
    }

    @Synchronized
    private fun stopLoading() {
        // Cancelling keeps a late result for an old path from overwriting the summary, and
        // clearing summaryText hides the old duration until the new one arrives.
        disposable.let {
            if(it!=null && !it.isDisposed){
                it.dispose()
            }
        }

        summaryText = null
    }

    private fun updateModel() {
        // With no value, validate receives null and isEnabled defaults to true.
        val isValid = validation.validate(value) == ValidationResult.OK
        presenter.accept(
            AudioPresenter.ViewModel(summaryText, labelText, value?.isEnabled ?: true, isValid)
        )
    }

    override fun clearAudio() {
        setNewPath(null)
    }

    override fun getControlId(): String = controlId

    override fun getValue(): SAudioValue = value!!

    override fun getView(): View = view

    public override fun onActivityResult(sbundle: SBundle): Boolean {
        // Results for other controls are ignored; the method returns false in every case.
        if (controlId == sbundle.controlId) {
            val resultCode = sbundle.resultCode
            if (resultCode != null && resultCode == Activity.RESULT_OK) {
                var absolutePath: String? = null
                try {
                    val localSrc =
                        File(sbundle.data.data!!.path)
                    val storage = InternalStorageProvider.getInstance().appStorage
                    val localDst =
                        storage.media().newFile("$controlId.m4a")
                    // Guava's move relocates the recording into app media storage; an IOException
                    // leaves absolutePath null.
                    Files.move(localSrc, localDst)
                    absolutePath = localDst.absolutePath
                } catch (e: IOException) {
                    Timber.e(e, "on saving audio")
                }
                // On failure the user sees a toast and the stored path is cleared, because
                // setNewPath still runs with null.
                if (absolutePath == null) {
                    val msg = Utils.getLocalString("error", "Error")
                    toastLauncher(msg)
                }
                setNewPath(absolutePath)
                // A new recording may keep the same file name, so its summary is read again.
                absolutePath?.let {
                    stopLoading()
                    updateModel()
                    updateSummary(it)
                }
            }
        }
        return false
    }

    override fun onDestroy() {
        disposable.let {
            if(it!=null && !it.isDisposed){
                it.dispose()
            }
        }
        if(!eventDisposable.isDisposed){
            eventDisposable.dispose()
        }
    }

    override fun setSViewListener(listener: SViewListener) {
        this.sViewListener = listener
    }

    override fun accept(event: AudioPresenter.Event) {
        when (event) {
            AudioPresenter.Event.AudioClicked -> onAudioClick()
        }
    }

    // Reads the clip duration in the background and shows it as HH:mm:ss
    private fun updateSummary(path: String) {
        // The retriever work runs on the IO scheduler and the formatted text is applied on the
        // main thread, where updateModel pushes it to the view.
        disposable = Single.just(path).map {
            var duration: Long
            MediaMetadataRetriever().apply {
                try {
                    // Local files are opened by path; anything else goes through the overload that
                    // takes request headers, here an empty map.
                    if (FileUtils.isLocalFile(it)) {
                        setDataSource(it)
                    } else {
                        setDataSource(it, mutableMapOf<String, String>())
                    }
                    // Missing duration metadata throws here and ends in the error handler, leaving
                    // the summary empty.
                    duration = extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
                } finally {
                    // The retriever is released even when reading fails.
                    release()
                }
            }
            duration
        }.map { duration ->
            val formatter = SimpleDateFormat("HH:mm:ss", Locale.US)
            // Formatting milliseconds in UTC keeps the device offset out of the result, so 83000
            // ms gives 00:01:23.
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            formatter.format(duration)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                summaryText = it
                updateModel()
            }, {
                Timber.e(it)
            })
    }

    override fun setValue(sValue: SValue) {
        // Any other SValue type throws ClassCastException.
        sValue as SAudioValue
        // Going from no value to a value with a null path counts as unchanged, so no read starts;
        // any different non-null path starts one.
        val pathChanged = value?.path != sValue.path
        this.value = sValue
        if (pathChanged) {
            // Stopping before updateModel makes the model carry a null summary while the new
            // duration loads.
            stopLoading()
        }
        updateModel()
        if (pathChanged) {
            // A cleared path leaves the summary empty.
            value?.path?.let(::updateSummary)
        }
    }
}
