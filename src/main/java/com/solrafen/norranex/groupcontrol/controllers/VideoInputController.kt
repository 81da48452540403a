/*
 * Presents a video as a tappable field that shows the clip's duration and reports new recordings
 * to a listener. A click runs the executor that clickFactory builds for this controller. When a
 * matching OK activity result arrives, the video is copied into app storage and given a JPEG
 * thumbnail. A cloned or new SVideoValue is then built and passed through setValue before the
 * listener is told. setValue reads the duration on an IO thread and shows it on the main thread,
 * cancelling any earlier lookup through the shared disposable; onDestroy cancels the one still
 * pending.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import com.google.common.io.ByteStreams
import com.norranex.forms.R
import com.solrafen.norranex.config.controls.VideoInput
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.config.values.SVideoValue
import com.solrafen.norranex.groupcontrol.GObservable
import com.solrafen.norranex.groupcontrol.container.BaseViewContainer
import com.solrafen.norranex.groupcontrol.container.GViewContainer
import com.solrafen.norranex.groupcontrol.container.HorizontalContainer
import com.solrafen.norranex.groupcontrol.container.VerticalContainer
import com.solrafen.norranex.groupcontrol.simpleview.SimpleFieldWidget
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.interfaces.SViewListener
import com.solrafen.norranex.presentation.util.setEnabling
import com.solrafen.norranex.storage.InternalStorageProvider
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.Executor
import com.solrafen.norranex.ui.validation.CompoundValidation
import com.solrafen.norranex.ui.validation.ValidationResult
import com.solrafen.norranex.ui.validation.ValidationsFactory
import com.solrafen.norranex.ui.view.SBundle
import com.solrafen.norranex.ui.view.VideoInputViewContract
import com.solrafen.norranex.ui.view.WaitActivityResult
import com.solrafen.norranex.utils.FileUtils
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.TimeZone
import org.apache.commons.io.FilenameUtils
import org.apache.commons.io.IOUtils
import timber.log.Timber

class VideoInputController(private val context: Context, input: VideoInput, theme: GcTheme,
                           label: String, private val clickFactory: (VideoInputController) -> Executor)
    : ViewController, View.OnClickListener, WaitActivityResult, VideoInputViewContract,
                                     GObservable {

    private val fieldWidget: SimpleFieldWidget
    private val container: GViewContainer
    /**
     * The duration lookup that is in flight, if any.
     */
    private var disposable: Disposable? = null
    private val controlId: String
    /**
     * Stays null until setValue is first called.
     */
    private var value: SVideoValue? = null
    private var sViewListener: SViewListener? = null
    private val validation: CompoundValidation = CompoundValidation()

    init {
        fieldWidget = SimpleFieldWidget(context)
        fieldWidget.setTheme(theme)
        fieldWidget.contentView.setOnClickListener(this)
        fieldWidget.iconView.setImageResource(R.drawable.ic_videocam_black_24dp)

        // Only required inputs get the empty check, so an optional field never shows the required
        // marker.
        if (input.isRequired) {
            validation.add(ValidationsFactory.empty())
        }

        val baseContainer = BaseViewContainer(fieldWidget.contentView)
        container = if (theme.isVerticalContainer) VerticalContainer(context, theme,
            baseContainer) else HorizontalContainer(context, theme, baseContainer)
        container.setLabel(label)
        controlId = input.controlId
    }

    private fun setInnerValue(path: String?, thumbnail: String?) {
        // Cloning keeps the other fields of the current value and changes only path and thumbnail.
        var newValue = value?.clone(controlId);
        if (newValue == null) {
           newValue = SVideoValue(controlId);
        }
        newValue.path = path;
        newValue.thumbnail = thumbnail;
        // The widget and required marker are updated before the listener sees the new value.
        setValue(newValue);
        sViewListener?.onValueChanged(newValue);
    }

    private fun updateSummary() {
        // Cancels an older lookup so its late result cannot overwrite the summary for a newer
        // value.
        disposable?.dispose()
        if (this.value != null) {
            val sVideoValue = this.value
            if (sVideoValue!!.path == null) {
                fieldWidget.summaryView.text = ""
                return
            }

            val single = Single.create<Long> { e: SingleEmitter<Long?> ->
                val metaRetriever = MediaMetadataRetriever()

                val duration = try {
                    // Local paths are opened directly; other paths go through the overload that
                    // takes a header map, here empty.
                    if (FileUtils.isLocalFile(sVideoValue.path)) {
                        metaRetriever.setDataSource(sVideoValue.path)
                    } else {
                        metaRetriever.setDataSource(sVideoValue.path, LinkedHashMap())
                    }

                    // The duration arrives as milliseconds in a string; missing metadata makes the
                    // !! throw, and Single.create sends that to the error callback, which only
                    // logs.
                    metaRetriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
                } finally {
                    // Released whether or not extraction succeeded.
                    metaRetriever.release()
                }
                // A result is not delivered once the subscription has been disposed.
                if (!e.isDisposed) {
                    e.onSuccess(duration)
                }
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

            disposable = single.subscribe(
                    { duration: Long ->
                        val sdf = SimpleDateFormat("HH:mm:ss")
                        // Formatting in UTC keeps the local offset out of the text: 125000 ms
                        // gives 00:02:05. HH wraps at 24 hours.
                        sdf.timeZone = TimeZone.getTimeZone("UTC")
                        fieldWidget.summaryView.text = sdf.format(duration)
                    }, { throwable: Throwable? -> Timber.e(throwable) }
            )
        }
    }

    override fun clear() {
        // A null path empties the summary, and the listener still gets the cleared value.
        setInnerValue(null, null);
    }

    override fun getControlId(): String {
        return controlId
    }

    override fun getValue(): SVideoValue {
        // Calling this before any setValue throws.
        return value!!
    }

    override fun getView(): View? {
        return container as? View
    }

    override fun onActivityResult(sbundle: SBundle): Boolean {
        // Results for other controls or with another result code are ignored.
        if (controlId == sbundle.controlId && sbundle.resultCode == Activity.RESULT_OK) {
            val sourceUri = sbundle.data.data

            //copy to <controlId>.mp4 in internal storage
            val videoFile = InternalStorageProvider.getInstance().appStorage.media().newFile(
                controlId + ".mp4")

            val contentResolver = context.contentResolver
            // If the copy fails, the error is logged and the current value stays unchanged.
            try {
                contentResolver.openInputStream(sourceUri!!)!!.use { input ->
                    FileOutputStream(videoFile!!).use { out ->
                        ByteStreams.copy(input, out)
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
                return false
            }

            var thumbFilePath: String? = null
            var outputStream: OutputStream? = null
            // The thumbnail comes from the file just recorded.
            val thumb: Bitmap? = ThumbnailUtils.createVideoThumbnail(videoFile.absolutePath, MediaStore.Images.Thumbnails.MINI_KIND)
            if (thumb != null) {
                try {
                    val baseName = FilenameUtils.getBaseName(videoFile.absolutePath)
                    val timestamp: String = "" + System.currentTimeMillis()
                    // Adding the current millis keeps thumbnail names distinct: base name c1 at
                    // 1234 ms gives c11234.jpg.
                    val name = baseName + timestamp
                    val thumbFile = InternalStorageProvider.getInstance().appStorage.thumbnails().newFile("$name.jpg")
                    outputStream = FileOutputStream(thumbFile)
                    // JPEG at quality 80.
                    thumb.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
                    thumbFilePath = thumbFile.absolutePath
                } catch (e: IOException) {
                    // On failure thumbFilePath stays null, so the video is still saved without a
                    // thumbnail.
                    Timber.e(e, "on creating thumbnail")
                } finally {
                    IOUtils.closeQuietly(outputStream)
                }
            }
            setInnerValue(Uri.fromFile(videoFile).path, thumbFilePath);
        }
        // Returns false even after handling a result.
        return false
    }

    override fun onClick(view: View) { //run the executor built for this controller
        clickFactory(this).execute()
    }

    override fun onDestroy() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

    override fun setSViewListener(listener: SViewListener) {
        this.sViewListener = listener
    }

    override fun setValue(sValue: SValue) {
        value = sValue as SVideoValue
        updateSummary()
        // Cast to ViewGroup, so the container must be a ViewGroup for enabling to work.
        setEnabling(container as ViewGroup, value!!.isEnabled)
        val ok = validation.validate(value!!) == ValidationResult.OK;
        //mark the field as required while validation fails
        fieldWidget.contentView.setRequired(!ok)
    }

}
