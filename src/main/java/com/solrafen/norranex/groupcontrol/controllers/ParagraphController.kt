/*
 * Shows a text value as a one-line summary, cut off with an ellipsis at the end, and edits that
 * text on a separate ParagraphScreen. A tap on the summary pushes that screen through the app form
 * manager with the current text, and so does a tap on the arrow in the horizontal layout. onResult
 * takes the returned text, wraps it into an STextValue through setValue, then notifies the
 * SViewListener. setValue refreshes the summary text, enables or disables the whole container and
 * marks the summary as required when validation fails.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.norranex.forms.R
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.controls.TextInput
import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.config.values.STextValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.GObservable
import com.solrafen.norranex.groupcontrol.container.BaseViewContainer
import com.solrafen.norranex.groupcontrol.container.GViewContainer
import com.solrafen.norranex.groupcontrol.container.HorizontalContainer
import com.solrafen.norranex.groupcontrol.container.VerticalContainer
import com.solrafen.norranex.groupcontrol.screens.ParagraphScreen
import com.solrafen.norranex.groupcontrol.simpleview.StateListTextView
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.groupcontrol.ui.MultiScreenGroupControl
import com.solrafen.norranex.groupcontrol.ui.ScreenResult
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.interfaces.SViewListener
import com.solrafen.norranex.navigation.NavigationAction
import com.solrafen.norranex.presentation.util.setEnabling
import com.solrafen.norranex.ui.validation.CompoundValidation
import com.solrafen.norranex.ui.validation.ValidationResult
import com.solrafen.norranex.ui.validation.ValidationsFactory

class ParagraphController(
        context: Context,
        input: TextInput,
        private val label: String,
        theme: GcTheme
) : ViewController, MultiScreenGroupControl, View.OnClickListener, GObservable {

    /**
     * Vertical or horizontal depending on the theme, chosen in init; getView exposes it only when
     * it is a View.
     */
    private val container: GViewContainer
    private val summary = StateListTextView(context)
    private var sViewListener: SViewListener? = null

    /**
     * Null until the first setValue; until then onClick sends no current text.
     */
    private var value: STextValue? = null
    private val validation = CompoundValidation()
    override fun getView(): View? = container as? View

    private val controlId: String = input.controlId
    override fun getControlId() = controlId

    /**
     * Starts from a clone of the current value when there is one, otherwise from a new STextValue
     * carrying this control's id. Going through setValue updates the display and the required
     * state before the listener hears of the change. Values set from outside through setValue do
     * not notify the listener.
     */
    private fun setInnerValue(enteredValue: String) {
        val localValue = value?.clone(controlId) ?: STextValue(controlId)
        localValue.textValue = enteredValue
        setValue(localValue)
        sViewListener?.onValueChanged(localValue)
    }

    init {
        summary.setSingleLine()
        summary.ellipsize = TextUtils.TruncateAt.END
        // In the horizontal layout the label sits beside the content, so the summary text is
        // pushed to the right edge there.
        summary.gravity = if (theme.isVerticalContainer) Gravity.CENTER_VERTICAL else Gravity.CENTER_VERTICAL or Gravity.RIGHT
        summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.labelFontSizePx)
        summary.setTextColor(theme.primaryTextColor)
        summary.setBackgroundResource(theme.contentBackgroundRes)
        summary.setOnClickListener(this)
        summary.hint = input.placeHolder
        val contentPadding = context.resources.getDimensionPixelSize(R.dimen.group_control_content_padding)
        summary.setPadding(contentPadding, 0, contentPadding, 0)

        // Only required inputs get a validation rule.
        if (input.isRequired) validation.add(ValidationsFactory.empty())

        val content = BaseViewContainer(
            summary,
            height = context.resources.getDimensionPixelSize(R.dimen.group_control_content_height))

        // Only the horizontal container gets an arrow, and arrow taps go to onClick just like taps
        // on the summary.
        container = if (theme.isVerticalContainer)
            VerticalContainer(context, theme, content) else {
            val container = HorizontalContainer(context, theme, content)
            container.setArrow()
            container.setOnArrowClickListener(this)
            container
        }
        container.setLabel(label)
    }

    override fun onDestroy() {}

    override fun setValue(sValue: SValue) {
        value = sValue as STextValue?
        value?.apply { summary.text = textValue }
        setEnabling(container as ViewGroup, value!!.isEnabled)
        // The summary gets the required state whenever validating the stored value gives anything
        // other than OK.
        summary.setRequired(validation.validate(value) != ValidationResult.OK)
    }

    override fun setSViewListener(listener: SViewListener) {
        sViewListener = listener
    }

    override fun onClick(v: View?) {
        val value = SFormValue()
        val bundle = Bundle()
        // The same "content_key" carries the current text out to the screen and is read back in
        // onResult.
        bundle.putSerializable("presenter_class", ParagraphScreen::class.java)
        bundle.putString("controlId", controlId)
        bundle.putString("title_key", label)
        bundle.putString("content_key", this.value?.textValue)
        // The request is registered under this control's id, with an empty SFormValue and
        // NavigationAction.DEFAULT.
        GlobalApplication.getInstance().appFormManager.pushFormForResult(controlId, value, NavigationAction.DEFAULT, bundle)
    }

    override fun onResult(result: ScreenResult) {
        // A result without "content_key" leaves the value untouched.
        result.bundle.getString("content_key")?.let { setInnerValue(it) }
    }

}
