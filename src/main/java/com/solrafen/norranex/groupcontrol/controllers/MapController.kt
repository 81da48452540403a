/*
 * Shows a picked map location as one tappable field and holds it as an SLocationValue. A click
 * runs the Executor made by clickFactory. Later onActivityResult takes back only the result whose
 * controlId matches this control. The coordinates, address, file path and mapType it reads then go
 * through setInnerValue and setValue. setValue refreshes the summary text, the enabled state and
 * the required marker before the SViewListener hears of the change. The value and mapType fields
 * carry this state between the click and the result.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.norranex.forms.R
import com.solrafen.norranex.config.controls.LocationInput
import com.solrafen.norranex.config.values.LatLng
import com.solrafen.norranex.config.values.SLocationValue
import com.solrafen.norranex.config.values.SValue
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
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.Executor
import com.solrafen.norranex.ui.validation.CompoundValidation
import com.solrafen.norranex.ui.validation.ValidationResult
import com.solrafen.norranex.ui.validation.ValidationsFactory
import com.solrafen.norranex.ui.view.LocationInputContract
import com.solrafen.norranex.ui.view.SBundle
import com.solrafen.norranex.ui.view.WaitActivityResult
import timber.log.Timber

class MapController(
    context: Context,
    input: LocationInput,
    theme: GcTheme,
    label: String,
    private val clickFactory: (MapController) -> Executor
) : ViewController, View.OnClickListener, LocationInputContract, WaitActivityResult,
    GObservable {

    /**
     * Taps on the content view go to onClick below, the only place the click Executor is created.
     */
    private val fieldWidget: SimpleFieldWidget = SimpleFieldWidget(context).apply {
        setTheme(theme)
        contentView.setOnClickListener(this@MapController)
        iconView.setImageResource(R.drawable.ic_location_on_black_24dp)
    }

    private val controlId: String = input.controlId

    private var sViewListener: SViewListener? = null

    /**
     * Stays -1 until a result arrives, and becomes -1 again when that result has no mapType extra.
     */
    private var mapType: Int = -1

    private val container: GViewContainer

    private var value: SLocationValue? = null

    private val validation: CompoundValidation = CompoundValidation()

    init {
        if (input.isRequired) {
            validation.add(ValidationsFactory.empty())
        }
        // Wraps the same content view in either layout, so the rest of the class works the same
        // for both.
        container = if (theme.isVerticalContainer) {
            VerticalContainer(context, theme, BaseViewContainer(fieldWidget.contentView))
        } else {
            HorizontalContainer(context, theme, BaseViewContainer(fieldWidget.contentView))
        }
        container.setLabel(label)
    }

    private fun setInnerValue(lng: LatLng, description: String?, path: String?) {
        // Builds on value's clone(controlId) when a value exists, otherwise on a new
        // SLocationValue for this control.
        var value = value?.clone(controlId)
        if (value == null) {
            value = SLocationValue(controlId)
        }
        value.setLatLng(lng)
        value.setDescription(description)
        value.setPath(path)
        value.setDefault(false)
        // setValue runs before the listener is told, so the summary and required marker already
        // show the new point when onValueChanged fires.
        setValue(value)
        sViewListener?.onValueChanged(value)
    }

    fun clear() {
        // Sets value directly and skips setValue, so only the summary text is reset here;
        // onClearInput adds the listener call.
        value = SLocationValue.createEmpty()
        fieldWidget.summaryView.text = ""
    }

    override fun getControlId(): String = controlId

    override fun getMapType(): Int = mapType

    override fun getValue(): SLocationValue? = value?.clone(controlId)

    override fun getView(): View? = container as? View

    /**
     * True when no value has been set yet, or when the held value reports itself empty.
     */
    override fun isEmpty(): Boolean = value == null || (value?.isEmpty() ?: false)

    override fun onActivityResult(sbundle: SBundle): Boolean {
        // Results for other controls fall through untouched.
        if (controlId == sbundle.controlId) {
            Timber.d(sbundle.toString())
            if (sbundle.resultCode != null && sbundle.resultCode == Activity.RESULT_OK) {
                val data = sbundle.data
                val bundle = data.extras
                if (bundle != null) {
                    // Bundle.getDouble gives 0.0 for a missing key, so a result with no
                    // coordinates becomes the point (0.0, 0.0).
                    val longitude = bundle.getDouble("longitude")
                    val latitude = bundle.getDouble("latitude")
                    val address = bundle.getString("address")
                    val path = bundle.getString("file")
                    mapType = bundle.getInt("mapType", -1)
                    setInnerValue(LatLng(latitude, longitude), address, path)
                }
            }
        }
        // Returns false on every path, including when a value was applied.
        return false
    }

    override fun onClearInput() {
        clear()
        sViewListener?.onValueChanged(value)
    }

    override fun onClick(view: View) {
        clickFactory.invoke(this).execute()
    }

    override fun onDestroy() {

    }

    override fun setSViewListener(listener: SViewListener) {
        this.sViewListener = listener
    }

    override fun setValue(sValue: SValue) {
        // Throws ClassCastException for any SValue that is not an SLocationValue.
        value = sValue as SLocationValue
        fieldWidget.summaryView.text =
            if (!sValue.isEmpty) "${value?.latitude}, ${value?.longitude}" else ""
        setEnabling(container as ViewGroup, sValue.isEnabled)

        // Only a required input has the empty rule, so only then does an empty value set the
        // required marker.
        val isValueValid = validation.validate(value) == ValidationResult.OK
        fieldWidget.contentView.setRequired(!isValueValid)

    }
}
