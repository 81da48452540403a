/*
 * Views and edits the image value of a single form control. onViewCreated takes the title, control
 * id and current SImageValue from the "launch_arguments" bundle and shows them in an SImageView
 * built in code. The menu can clear the image, start a new capture through TakePhotoListener, or
 * save by popping the form with the value under "formResult". Capture results do not come back
 * through a callback: onResume drains ActivityResultBus, keeps successful results for this control
 * id, and turns each camera path or copied library image into a new value through setResult and
 * setValue.
 */
package com.solrafen.norranex.groupcontrol.screens

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.leinardi.android.speeddial.SpeedDialView
import com.norranex.forms.R
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.values.SFileValueBase
import com.solrafen.norranex.config.values.SImageValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.presentation.forms.ScreenPresenter
import com.solrafen.norranex.storage.InternalStorageProvider
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.TakePhotoListener
import com.solrafen.norranex.ui.view.SBundle
import com.solrafen.norranex.ui.view.SImageView
import com.solrafen.norranex.utils.FileUtils

import java.io.File

import timber.log.Timber

@Suppress("MemberVisibilityCanBePrivate")
class PhotoScreen : ScreenPresenter, ViewController {
    private var title: String? = null
    private var controlId: String? = null
    private var imageView: SImageView? = null
    /**
     * The value held by the screen: replaced on clear and on each accepted result, and returned on
     * save.
     */
    private var value: SImageValue? = null

    /**
     * Copies the picked content into a new file in app storage so the value points to a local
     * path. Returns null if no file can be made or the copy throws; the exception is logged.
     */
    private fun copyPictureFromLibrary(imageUri: Uri): File? {
        val copyFile = imageFile
        if (copyFile == null) {
            return null
        }
        try {
            val input = imageView?.context?.contentResolver?.openInputStream(imageUri)
            FileUtils.writeStreamToFile(input, copyFile)
            return copyFile
        } catch (e: Exception) {
            Timber.e(e)
        }

        return null
    }

    /**
     * Each read builds a new name from the current milliseconds in the pictures folder, for
     * example "1700000000000.jpg", so two reads give two different files.
     */
    private val imageFile: File?
        get() {
            val root = InternalStorageProvider.getInstance().appStorage.pictures()
            return root.newFile(System.currentTimeMillis().toString() + ".jpg")
        }

    override fun getTitle(): String? {
        return title
    }

    override fun getControlId(): String {
        // Throws if the launch bundle carried no "controlId"; onResume depends on this.
        return controlId!!
    }

    override fun setSpeedDialView(dialView: SpeedDialView) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
    }

    /**
     * Valid only after onCreateView has created the image view.
     */
    override fun getView(): View {
        return imageView!!
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.clear -> {
                // Clearing swaps in an empty SImageValue and shows it centred without scaling;
                // save would then return that empty value.
                value = SImageValue()
                imageView?.apply {
                    scaleType = ImageView.ScaleType.CENTER
                    setValue(this@PhotoScreen.value)
                }

                true
            }
            // Only starts the capture; its result arrives later through ActivityResultBus and is
            // picked up in onResume.
            R.id.retake -> {
                run {
                    val config = GlobalApplication.getInstance().appConfig
                    val control = config!!.getControlById(controlId)
                    val listener = TakePhotoListener(imageView!!.context, control)
                    listener.execute()
                }

                true
            }
            R.id.save -> {
                val bundle = Bundle()
                bundle.putSerializable("formResult", value)
                GlobalApplication.getInstance().appFormManager.popForm(bundle)
                true
            }
            else -> false
        }
    }

    override fun onBackPressed(): Boolean {
        // Pops with no bundle, so the caller gets no "formResult" and any clear or new photo is
        // dropped.
        GlobalApplication.getInstance().appFormManager.popForm()
        return false
    }

    override fun onResume() {
        // Results are fetched and the bus is cleared before filtering by control id.
        val sBundles = ActivityResultBus.getInstance().finishedResults
        ActivityResultBus.getInstance().clearFinishedResults()
        Timber.d("logging sendActivityResults()")
        sBundles.values.forEach { sBundle: SBundle ->
            if (getControlId() == sBundle.controlId) {
                val resultCode = sBundle.resultCode
                // Only RESULT_OK results are used, and only the two known "activityResultType"
                // values; any other type is ignored.
                if (resultCode != null && resultCode == Activity.RESULT_OK) {
                    val bundle = sBundle.bundle
                    val type = bundle.getString("activityResultType", "")
                    when (type) {
                        "takePhotoOption" -> {
                            // return@forEach skips only this entry and continues with the next
                            // result.
                            val output = bundle.getString("output") ?: return@forEach
                            val file = File(output)
                            setResult(file.absolutePath)
                        }
                        "chooseLibraryOption" -> {
                            // The Uri comes from the result intent's data. It is copied first so
                            // the stored path stays usable after the screen closes.
                            val imageUri = sBundle.data.data ?: return@forEach
                            val copyFile = copyPictureFromLibrary(imageUri) ?: return@forEach
                            setResult(copyFile.absolutePath)
                        }
                    }
                }
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.photo_viewer, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, root: ViewGroup?, savedInstanceState: Bundle?): View {
        // Built in code instead of inflated; the camera drawable is shown as the placeholder until
        // a value with a path is set.
        imageView = SImageView(root?.context)
        imageView?.setDefaultImageUrl("drawable://" + R.drawable.ic_photo)
        return imageView!!
    }

    /**
     * Each result becomes a fresh SImageValue with only its path set.
     */
    private fun setResult(result: String) {
        val newValue: SFileValueBase = SImageValue()
        newValue.path = result
        setValue(newValue)
    }

    override fun setActivity(activity: Activity) {
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?, arguments: Bundle?) {
        val bundle = arguments?.getBundle("launch_arguments")
        title = bundle?.getString("title_key")
        controlId = bundle?.getString("controlId")
        // The cast throws if the bundle or "control_value_key" is missing or holds another type,
        // so callers must always pass an SImageValue.
        value = bundle?.getSerializable("control_value_key") as SImageValue
        imageView?.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView?.setValue(value)
    }

    override fun onDestroy() {
    }

    override fun onDestroyView() {
    }

    /**
     * Also reachable through ViewController, so any value passed in must be an SImageValue. It
     * restores FIT_CENTER, undoing the CENTER scaling set by clear.
     */
    override fun setValue(value: SValue) {
        this.value = value as SImageValue
        imageView?.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView?.setValue(this@PhotoScreen.value)
    }
}
