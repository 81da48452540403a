/*
 * Edits a multiple-choice field whose options and selection are handled by an
 * AbstractChoicesSource from ChoiceSourceFactory, which is given this controller as its contract.
 * Tapping the view opens the source's dialog with input.options. A new selection comes back
 * through valueChanged and then setInnerValue into setValue. setValue adds any new labels to
 * input.options, passes the labels and datasource items to the choice source, shows them joined
 * and updates the required marker. The SViewListener is told after setValue.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.content.Context
import android.view.View
import com.solrafen.norranex.config.controls.MultipleChoiceList
import com.solrafen.norranex.config.database.DatasourceItem
import com.solrafen.norranex.config.values.SListValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.GObservable
import com.solrafen.norranex.groupcontrol.container.BaseViewContainer
import com.solrafen.norranex.groupcontrol.container.GViewContainer
import com.solrafen.norranex.groupcontrol.container.HorizontalContainer
import com.solrafen.norranex.groupcontrol.container.VerticalContainer
import com.solrafen.norranex.groupcontrol.simpleview.MultiChoiceView
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.interfaces.SViewListener
import com.solrafen.norranex.ui.listeners.UserInputListener
import com.solrafen.norranex.ui.validation.CompoundValidation
import com.solrafen.norranex.ui.validation.ValidationResult
import com.solrafen.norranex.ui.validation.ValidationsFactory
import com.solrafen.norranex.ui.view.AbstractChoicesSource
import com.solrafen.norranex.ui.view.ChoiceSourceFactory
import com.solrafen.norranex.ui.view.MultiChoiceViewContract
import com.solrafen.norranex.ui.view.SCanBeCleared

class MultiChoiceController(
    context: Context,
    val input: MultipleChoiceList,
    theme: GcTheme,
    label: String
) : MultiChoiceViewContract, ViewController, SCanBeCleared, GObservable {

    private val controlId: String = input.controlId

    /**
     * Built before the init block runs, so the click handler below can use it.
     */
    private val choiceSource: AbstractChoicesSource =
        ChoiceSourceFactory.getChoiceSourceImpl(input, this)

    private var value: SListValue? = null

    private val validation = CompoundValidation()

    private val multiChoiceView: MultiChoiceView

    private var sViewListener: SViewListener? = null

    private val container: GViewContainer

    init {
        if (input.isRequired) {
            validation.add(ValidationsFactory.empty())
        }

        multiChoiceView = MultiChoiceView(context, theme)
            .apply {
                setHint(input.placeHolder)
                setBackgroundResource(theme.contentBackgroundRes)
                setOnClickListener {
                    // Passes the current input.options, which addSaveOptions may have grown, plus
                    // null as the second argument.
                    choiceSource.showDialog(input.options, null)
                }
            }
        container = if (theme.isVerticalContainer) {
            VerticalContainer(context, theme, BaseViewContainer(multiChoiceView))
        } else {
            HorizontalContainer(context, theme, BaseViewContainer(multiChoiceView))
        }

        // Falls back to the placeholder: an empty label with placeholder "Colors" gives "Colors",
        // and both empty give "".
        container.setLabel(if (label.isNotEmpty()) label else if (input.placeHolder.isNotEmpty()) input.placeHolder else "")
    }

    private fun addSaveOptions(data: Set<String>) {
        // Labels are kept as options when adding is allowed or the list does not come from
        // DATA_SOURCE; a DATA_SOURCE list that forbids adding keeps its options unchanged.
        if (input.isAllowAddOptions || input.choiceListSource != MultipleChoiceList.ChoiceListSource.DATA_SOURCE) {
            for (option in data) {
                input.options.add(option)

            }
        }
    }

    private fun setInnerValue(data: Set<String>, dsItems: Set<DatasourceItem>) {
        // Builds on value's clone(controlId) when one exists, otherwise on a new SListValue for
        // this control.
        var value = value?.clone(controlId)
        if (value == null) {
            value = SListValue(controlId)
        }
        value.data = data
        value.dataSourceItems = dsItems
        setValue(value)
        sViewListener?.onValueChanged(value)
    }

    override fun clear() {
        // Empty sets go through setInnerValue, so the text, the required marker and the listener
        // all see the cleared state.
        setInnerValue(mutableSetOf(), mutableSetOf())
    }

    override fun getContext(): Context = multiChoiceView.context

    override fun getControlId(): String = controlId

    override fun getListener(): UserInputListener? = null

    /**
     * Returns the held value itself, not a clone(controlId).
     */
    override fun getValue(): SListValue? = value

    override fun getView(): View? = container as? View

    override fun onDestroy() {

    }

    override fun setSViewListener(listener: SViewListener) {
        this.sViewListener = listener
    }

    override fun setValue(sValue: SValue) {
        // Throws ClassCastException for any other SValue type; sValue is non-null, so the later
        // non-null assertions hold.
        value = sValue as SListValue?
        addSaveOptions(value!!.data)
        // addSaveOptions has run first, so labels from the value are already in input.options when
        // the choice source receives them.
        choiceSource.checkByLabels(value!!.data, value!!.dataSourceItems)
        // joinToString uses ", ", so the set {"Red", "Blue"} shows as "Red, Blue".
        multiChoiceView.setText(value!!.data.joinToString())

        val isValueValid = validation.validate(value) == ValidationResult.OK
        multiChoiceView.setRequired(!isValueValid)
    }

    override fun showInternalProgress(show: Boolean) {
        //No implementation...
    }

    override fun valueChanged(newValue: SListValue) {
        // Copies the new data and dataSourceItems onto this control's value instead of storing
        // newValue itself.
        setInnerValue(newValue.data, newValue.dataSourceItems)
    }

}
