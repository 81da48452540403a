/*
 * Binds one photo field to its presenter: click events from the presenter arrive in accept, and
 * updateModel pushes ViewModel snapshots back. A photo arrives either from an activity result (a
 * camera output path, or a library URI copied into app picture storage) or from the photo screen's
 * form result. Both routes run through handleResult, which may compress the file, and then
 * setResult, which stores a cloned SImageValue. setValue starts a Glide bitmap load only when the
 * path changes, first cancelling an unfinished earlier load, and the load callback fills in the
 * summary text. setValue must run before clicks, getValue or isEmpty, because those require a
 * non-null value.
 */
package com.solrafen.norranex.groupcontrol.controllers.photo

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore.EXTRA_OUTPUT
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.controls.PhotoInput
import com.solrafen.norranex.config.values.SFileValueBase
import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.config.values.SImageValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.GObservable
import com.solrafen.norranex.groupcontrol.screens.PhotoScreen
import com.solrafen.norranex.groupcontrol.ui.MultiScreenGroupControl
import com.solrafen.norranex.groupcontrol.ui.ScreenResult
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.imageloader.GlideApp
import com.solrafen.norranex.interfaces.SViewListener
import com.solrafen.norranex.navigation.NavigationAction
import com.solrafen.norranex.storage.InternalStorageProvider
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.Executor
import com.solrafen.norranex.ui.validation.CompoundValidation
import com.solrafen.norranex.ui.validation.ValidationResult
import com.solrafen.norranex.ui.validation.ValidationsFactory
import com.solrafen.norranex.ui.view.ImageInputContract
import com.solrafen.norranex.ui.view.MultiplePhotoInput.MultiplePhotoPresenter
import com.solrafen.norranex.ui.view.SBundle
import com.solrafen.norranex.ui.view.SCanBeCleared
import com.solrafen.norranex.ui.view.WaitActivityResult
import com.solrafen.norranex.utils.FileUtils
import id.zelory.compressor.Compressor
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.io.File
import java.io.IOException
import java.io.InputStream
import timber.log.Timber

class PhotoController(
    private val presenter: PhotoPresenter,
    private val clickFactory: (PhotoController) -> Any?,
    private val fileProvider: (Uri) -> InputStream?,
    input: PhotoInput,
    private val labelText: String
) : ViewController, WaitActivityResult,
    ImageInputContract,
    SCanBeCleared, MultiScreenGroupControl, GObservable, Consumer<PhotoPresenter.Event> {

    private val view = presenter.view

    private var value: SImageValue? = null

    private val controlId = input.controlId
    private val resolution = input.resolution

    private val validation =
        CompoundValidation().apply {
            if (input.isRequired) {
                add(ValidationsFactory.empty())
            }
        }

    /**
     * Subscribes in the constructor, so click events reach accept as soon as the controller
     * exists; onDestroy disposes this subscription.
     */
    private val disposable = Observable.wrap(presenter).subscribe(this@PhotoController)
    /**
     * Kept so that stopPreviousLoading can cancel a load that is still running when a new path
     * arrives.
     */
    private var futureTarget: FutureTarget<Bitmap>? = null

    private var sViewListener: SViewListener? = null
    private var summaryText: String? = null

    private fun compressPhoto(path: String?): String? {
        // The output is capped at the pixel size derived from the field's resolution and written
        // to a new timestamped file; an IOException is logged and turns into null.
        val imageResolution = MultiplePhotoPresenter.getResolutionInPx(resolution)
        val output = getImageFile()

        return try {
            Compressor()
                .setMaxSize(imageResolution)
                .compressToFile(File(path), output)
                .absolutePath
        } catch (e: IOException) {
            Timber.e(e)
            null
        }
    }

    private fun copyPictureFromLibrary(imageUri: Uri): File? {
        // Returns null when no target file can be created or any exception occurs while copying;
        // onActivityResult then leaves the value unchanged.
        val imageFile = getImageFile() ?: return null
        try {
            FileUtils.writeStreamToFile(fileProvider.invoke(imageUri), imageFile)
            return imageFile
        } catch (e: Exception) {
            Timber.e(e)
        }
        return null
    }

    /**
     * File names are the current time in milliseconds plus .jpg; for example, 1234 ms gives
     * 1234.jpg.
     */
    private fun getImageFile(): File? {
        return InternalStorageProvider.getInstance().appStorage.pictures()
            .newFile("${System.currentTimeMillis()}.jpg")
    }

    private fun handleResult(outputPath: String?) {
        // Only a non-null path with a positive resolution is compressed; a null path goes straight
        // to setResult and clears the stored photo.
        val value =
            if (outputPath != null && needCompression()) {
                compressPhoto(outputPath)
            } else {
                outputPath
            }
        setResult(value)
    }

    private fun loadPhoto(path: String) {
        // Both Glide caches are skipped so that a file rewritten at the same path is decoded
        // fresh; submit() starts an asynchronous load whose future is kept for cancellation.
        futureTarget = GlideApp.with(view)
            .asBitmap()
            .load(path)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failed decode leaves no summary, and the model is pushed again so the view
                    // drops the old text.
                    summaryText = null
                    updateModel()

                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The summary is skipped if the path was cleared while the bitmap loaded; a
                    // 4000x3000 bitmap gives "1 photo (4000x3000)".
                    if (value?.path != null) {
                        summaryText = "1 photo (${resource.width}x${resource.height})"
                        updateModel()
                    }

                    return false
                }
            }).submit()
    }

    private fun needCompression(): Boolean {
        // A resolution of zero or less keeps the picked file as it is.
        return resolution > 0
    }

    private fun onPhotoClick() {
        // An empty value opens the source chooser from clickFactory. A filled value pushes the
        // photo screen for a result, with a clone of the value, and the answer comes back through
        // onResult.
        if (requireNotNull(value).isEmpty) {
            val executor = clickFactory.invoke(this) as Executor
            executor.execute()
        } else {
            val bundle = Bundle().apply {
                putSerializable("presenter_class", PhotoScreen::class.java)
                putString("controlId", controlId)
                putString("title_key", labelText)
                putSerializable("control_value_key", value?.clone(controlId))
            }

            GlobalApplication.getInstance().appFormManager.pushFormForResult(
                controlId,
                SFormValue(),
                NavigationAction.DEFAULT,
                bundle
            )
        }
    }

    private fun setResult(outputPath: String?) {
        // Works on a clone so the current value object is not mutated; setValue then compares the
        // old and new paths. Without a current value, a fresh SImageValue is made for this
        // control.
        var value: SFileValueBase? = this.value?.clone(controlId)

        if (value == null) {
            value = SImageValue(controlId)
        }
        value.path = outputPath
        setValue(value)
        // The listener is told after setValue, so it receives the updated value.
        sViewListener?.onValueChanged(this.value)
    }

    @Synchronized
    private fun stopPreviousLoading() {
        // Cancels only a load that has not finished, and resets the summary so the old dimensions
        // are not shown for the new path.
        futureTarget
            ?.takeIf { !it.isDone }
            ?.cancel(true)
        summaryText = null
    }

    private fun updateModel() {
        // Sends a full snapshot every time, and the presenter skips fields that did not change. A
        // null value counts as enabled.
        presenter.accept(
            PhotoPresenter.ViewModel(
                summary = summaryText,
                label = labelText,
                isEnabled = value?.isEnabled ?: true,
                isValid = validation.validate(value) == ValidationResult.OK
            )
        )
    }

    override fun accept(event: PhotoPresenter.Event) {
        when (event) {
            PhotoPresenter.Event.PhotoClicked -> onPhotoClick()
        }
    }

    override fun clear() {
        setResult(null)
    }

    /**
     * The brush and size getters return fixed zeros, since this control has no drawing or sizing
     * state.
     */
    override fun getBrushColor(): Int = 0

    override fun getBrushSize(): Float = 0f

    override fun getControlId(): String = controlId

    override fun getHeight(): Int = 0

    override fun getValue(): SImageValue = requireNotNull(value)

    override fun getView(): View = view

    override fun getWidth(): Int = 0

    override fun isEmpty(): Boolean = requireNotNull(value).isEmpty

    /**
     * Returns false for results that belong to other controls, and true on every other path,
     * including cancelled, unknown or incomplete results. Only RESULT_OK with a usable path
     * changes the value.
     */
    override fun onActivityResult(sBundle: SBundle): Boolean {
        if (sBundle.controlId != controlId) return false
        val resultCode = sBundle.resultCode
        // The activityResultType extra selects the source. The camera route reads the file path
        // from EXTRA_OUTPUT, and the library route first copies the returned URI into app storage.
        if (resultCode != null && resultCode == Activity.RESULT_OK) {
            val bundle = sBundle.bundle
            val activityResultType = bundle.getString("activityResultType", "")
            var outputPath: String? = null
            when (activityResultType) {
                "takePhotoOption" -> {
                    outputPath = bundle.getString(EXTRA_OUTPUT)
                    if (outputPath == null) {
                        return true
                    }
                }
                "chooseLibraryOption" -> {
                    // Missing intent data, a missing URI or a failed copy all end here, with the
                    // value unchanged.
                    val data = sBundle.data ?: return true
                    val imageUri = data.data ?: return true
                    val imageFile =
                        copyPictureFromLibrary(imageUri) ?: return true
                    outputPath = imageFile.absolutePath
                }
                else -> return true
            }
            handleResult(outputPath)
        }

        return true
    }

    override fun onDestroy() {
        // Stops click events reaching this controller once it is destroyed.
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    override fun onResult(result: ScreenResult) {
        // The photo screen returns its value under formResult; anything other than an SImageValue
        // gives a null path, which clears the photo.
        val data = result.bundle.getSerializable("formResult")
        val path = (data as? SImageValue)?.path
        handleResult(path)
    }

    override fun setSViewListener(sViewListener: SViewListener) {
        this.sViewListener = sViewListener
    }

    override fun setValue(value: SValue?) {
        // A null or non-SImageValue argument makes this cast throw.
        val imageValue = value as SImageValue
        // Paths are compared before the value is replaced, so the same path neither cancels nor
        // restarts the load. The order is: stop the old load, push the model with the summary now
        // null, then start the new load.
        val loadNewImage = this.value?.path != imageValue.path
        this.value = imageValue
        if (loadNewImage) {
            stopPreviousLoading()
        }
        updateModel()

        if (loadNewImage) {
            this.value?.path?.let { path ->
                loadPhoto(path)
            }
        }
    }
}
