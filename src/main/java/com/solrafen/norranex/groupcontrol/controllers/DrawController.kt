/*
 * Hosts a drawing input on a form: a tappable, themed thumbnail inside a vertical or horizontal
 * labelled container. A tap asks clickFactory for an Executor and runs it. The outcome comes back
 * through onActivityResult, which stores the returned image path and brush settings and passes the
 * path through setInnerValue to setValue. setValue is the one place that refreshes the Glide
 * thumbnail, the enabled state and the required marker, so it must run before getValue or isEmpty,
 * which dereference the value. Brush size and color survive through getState and loadState, while
 * clear resets them and removes the image.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.norranex.forms.R
import com.solrafen.norranex.config.controls.DrawingInput
import com.solrafen.norranex.config.values.SImageValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.GObservable
import com.solrafen.norranex.groupcontrol.container.BaseViewContainer
import com.solrafen.norranex.groupcontrol.container.GViewContainer
import com.solrafen.norranex.groupcontrol.container.HorizontalContainer
import com.solrafen.norranex.groupcontrol.container.VerticalContainer
import com.solrafen.norranex.groupcontrol.simpleview.StateListConstraintLayout
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.imageloader.GlideApp
import com.solrafen.norranex.imageloader.Photo
import com.solrafen.norranex.interfaces.HasSerializableState
import com.solrafen.norranex.interfaces.SViewListener
import com.solrafen.norranex.presentation.util.setEnabling
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.Executor
import com.solrafen.norranex.ui.validation.CompoundValidation
import com.solrafen.norranex.ui.validation.ValidationResult
import com.solrafen.norranex.ui.validation.ValidationsFactory
import com.solrafen.norranex.ui.view.ImageInputContract
import com.solrafen.norranex.ui.view.ImageInputState
import com.solrafen.norranex.ui.view.SBundle
import com.solrafen.norranex.ui.view.SCanBeCleared
import com.solrafen.norranex.ui.view.WaitActivityResult
import com.solrafen.norranex.utils.FileUtils

import java.io.Serializable

import org.apache.commons.lang3.StringUtils

import timber.log.Timber

/**
 * clickFactory must return an Executor for this controller, since onClick casts its result on
 * every tap.
 */
class DrawController(
    context: Context,
    input: DrawingInput,
    theme: GcTheme,
    label: String,
    private val clickFactory: (DrawController) -> Any
) : ViewController, ImageInputContract, WaitActivityResult, HasSerializableState, View.OnClickListener,
    SCanBeCleared, RequestListener<Drawable>, GObservable {

    private val controlId: String
    private val container: GViewContainer
    private val content: StateListConstraintLayout
    private val thumb: ImageView
    /**
     * Null until setValue runs; getValue and isEmpty assume it has been set.
     */
    private var value: SImageValue? = null
    private var sViewListener: SViewListener? = null
    /**
     * Path currently loaded into thumb, which lets showImage skip reloading the same image;
     * hideImage resets it to null.
     */
    private var path: String? = null
    /**
     * Brush defaults, which clear restores; they are updated from the drawing result extras and
     * saved through getState.
     */
    private var brushSize = 10f
    private var brushColor = Color.BLACK
    /**
     * Holds an emptiness rule only for required inputs; its result drives content.setRequired in
     * setValue.
     */
    private val validation = CompoundValidation()

    init {
        if (input.isRequired) {
            validation.add(ValidationsFactory.empty())
        }
        // The inflated layout root must be a StateListConstraintLayout, because setRequired is
        // called on it later.
        content = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.draw_input, null, false
        ) as StateListConstraintLayout
        content.setOnClickListener(this)
        content.setBackgroundResource(theme.contentBackgroundRes)
        content.findViewById<ImageView>(R.id.edit_img).imageTintList = ColorStateList.valueOf(theme.iconTintColor)
        thumb = content.findViewById(R.id.thumb)
        // The same content is wrapped either way; the theme decides how label and field are laid
        // out.
        container = if (theme.isVerticalContainer)
            VerticalContainer(context, theme, BaseViewContainer(content))
        else
            HorizontalContainer(context, theme, BaseViewContainer(content))
        container.setLabel(label)
        controlId = input.controlId
    }

    private fun getPhoto(url: String): Photo {
        var thumbUrl: String? = null
        // Only remote paths get a thumbnail URL. For a path on s3.amazonaws.com containing _orig,
        // the text before the first _orig gets _thumb.jpg appended, so .../abc_orig.png becomes
        // .../abc_thumb.jpg; every other path keeps a null thumbnail.
        if (!FileUtils.isLocalFile(url)) {
            if (url.contains("s3.amazonaws.com") && url.contains("_orig")) {
                val large = url.split("_orig").dropLastWhile { it.isEmpty() }.toTypedArray()
                thumbUrl = large[0] + "_thumb.jpg"
            }
        }
        return Photo(url, thumbUrl)
    }

    /**
     * Clears both the pending Glide request and the drawable, and resets path so that showing the
     * same image later loads it again.
     */
    private fun hideImage() {
        path = null
        GlideApp.with(thumb.context).clear(thumb)
        thumb.setImageDrawable(null)
        thumb.clearColorFilter()
    }

    private fun logRootCauses(e: GlideException) {
        e.rootCauses
            .forEachIndexed { index, t -> Timber.i(t, "Request failed, root cause (%s of %s)", index + 1, e.rootCauses.size) }
    }

    /**
     * Starts from a clone of the current value, or a fresh SImageValue when none exists, and sets
     * its path. It then applies the result through setValue and notifies the listener, if one is
     * set, with that same value.
     */
    private fun setInnerValue(path: String?) {
        var svalue = this.value?.clone(controlId)
        if (svalue == null) {
            svalue = SImageValue(controlId)
        }
        svalue.path = path
        setValue(svalue)
        if (sViewListener != null) {
            sViewListener!!.onValueChanged(svalue)
        }
    }

    private fun showImage(path: String?) {
        // A null or unchanged path does nothing, so repeated setValue calls with the same image do
        // not restart loading.
        if (path != null && (path != this.path)) {
            this.path = path
            // this receives the load callbacks for logging; clearOnDetach clears the request when
            // the view leaves the window, and waitForLayout defers sizing until thumb is laid out.
            GlideApp.with(thumb.context).load(getPhoto(path))
                .placeholder(R.color.placeholder_color)
                .error(R.color.error_color)
                .listener(this)
                .into(thumb)
                .clearOnDetach()
                .waitForLayout()
        }
    }

    /**
     * Resets brush settings to their defaults and stores a null path, which hides the thumbnail
     * and notifies the listener.
     */
    override fun clear() {
        brushSize = 10f
        brushColor = Color.BLACK
        setInnerValue(null)
    }

    override fun getBrushColor(): Int {
        return brushColor
    }

    override fun getBrushSize(): Float {
        return brushSize
    }

    override fun getControlId(): String {
        return controlId
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * Only brush settings are saved here; the image path travels in the value instead.
     */
    override fun getState(): Serializable? {
        val state = ImageInputState()
        state.brushColor = brushColor
        state.brushSize = brushSize
        return state
    }

    override fun getValue(): SImageValue {
        return value!!
    }

    override fun getView(): View? {
        return container as? View
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun isEmpty(): Boolean {
        return value!!.isEmpty
    }

    /**
     * State of any other type is ignored, and the current brush settings are kept.
     */
    override fun loadState(state: Serializable?) {
        if (state is ImageInputState) {
            brushColor = state.brushColor
            brushSize = state.brushSize
        }
    }

    /**
     * Returns true for every result carrying this controlId, even when nothing is applied (result
     * not OK, another activityResultType, or no extras). Missing stroke_width or brush_color fall
     * back to the current values. A missing image_uri stores an empty path, which setValue treats
     * as blank and hides.
     */
    override fun onActivityResult(sbundle: SBundle): Boolean {
        // Results that belong to other controls are left to them.
        if (sbundle.controlId != controlId) return false
        val resultCode = sbundle.resultCode
        if (resultCode != null && resultCode == Activity.RESULT_OK) {
            val activityResultType = sbundle.bundle.getString("activityResultType", "")
            if ("drawPhotoOption" == activityResultType) {
                val intent = sbundle.data
                val bundle = intent.extras
                if (bundle != null) {
                    val imageUri = bundle.getString("image_uri", "")
                    brushSize = bundle.getFloat("stroke_width", brushSize)
                    brushColor = bundle.getInt("brush_color", brushColor)
                    setInnerValue(imageUri)
                }
            }
        }
        return true
    }

    override fun onClick(view: View) {
        val clicker = clickFactory.invoke(this) as Executor
        clicker.execute()
    }

    override fun onDestroy() {

    }

    /**
     * Logs each root cause as 1 of N, 2 of N and so on, then returns false so Glide still shows
     * the error_color drawable.
     */
    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        if (e != null) {
            logRootCauses(e)
            Timber.e(e, "Load failed for: %s", model)
        } else {
            Timber.e("Load failed for: %s", model)
        }
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false leaves setting the drawable on thumb to Glide.
        return false
    }

    override fun setSViewListener(sViewListener: SViewListener) {
        this.sViewListener = sViewListener
    }

    /**
     * value must be an SImageValue. A blank path hides the thumbnail and any other path shows it.
     * Enabling is applied to the whole container, and the required marker stays on while
     * validation.validate returns anything other than OK.
     */
    override fun setValue(value: SValue) {
        this.value = value as SImageValue?
        if (StringUtils.isBlank(this.value!!.path)) {
            hideImage()
        } else {
            showImage(this.value!!.path)
        }
        setEnabling(container as ViewGroup, this.value!!.isEnabled)
        content.setRequired(validation.validate(this.value) != ValidationResult.OK)
    }

    companion object
}
