/*
 * Builds a checkbox control for a boolean field and turns user toggles into BooleanChecked events
 * on a relay. The constructor picks one of two layouts, which fixes the checkbox look, the
 * wrapping container and where the label text goes. accept then applies only the parts of each
 * ViewModel that differ from the previous one. The change listener also fires when accept sets
 * isChecked, so programmatic changes are emitted too, and BooleanInputController ignores them
 * while it is applying a value.
 */
package com.solrafen.norranex.groupcontrol.controllers.booleanInput

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout

import com.jakewharton.rxrelay2.PublishRelay
import com.norranex.forms.R
import com.solrafen.norranex.groupcontrol.container.BaseViewContainer
import com.solrafen.norranex.groupcontrol.container.HorizontalContainer
import com.solrafen.norranex.groupcontrol.container.VerticalContainer
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.presentation.util.setEnabling
import com.solrafen.norranex.utils.ViewUtils

import io.reactivex.Observer

/**
 * Presenter should only be responsible for updating ui and notifying a DEvent when ui has
 * been triggered by an action etc
 */

private typealias LabelUpdater = ((String?) -> Unit)

/**
 * The relay can be passed in. A PublishRelay delivers only to current subscribers, so events
 * raised before subscribe are never replayed.
 */
internal class BooleanPresenterImpl(
    context: Context,
    theme: GcTheme,
    vertical: Boolean,
    private val events: PublishRelay<BooleanPresenter.Event> = PublishRelay.create()
) : BooleanPresenter {

    private val checkbox: CompoundButton

    private val containerView : LinearLayout

    private val labelUpdater : LabelUpdater

    // Null until the first accept, which makes that call apply the checked and enabled state
    // unconditionally.
    private var lastModel: BooleanPresenter.ViewModel? = null

    init {
        if (vertical) {
            // In the vertical layout the squared drawable sits at the start and the checkbox's own
            // text serves as the label, kept to one ellipsized line.
            checkbox = CheckBox(context).apply {
                setBackgroundColor(context.resources.getColor(android.R.color.transparent))
                buttonDrawable = null
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    context.resources.getDrawable(R.drawable.checkbox_squared),
                    null,
                    null,
                    null
                )
                setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.labelFontSizePx)
                setTextColor(theme.primaryTextColor)
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
                compoundDrawablePadding = context.resources.getDimensionPixelSize(R.dimen.group_control_compound_button_drawable_padding)
            }
            containerView = VerticalContainer(context, theme, BaseViewContainer(checkbox))
            labelUpdater = { checkbox.text = it }
        } else {
            // In the horizontal layout the drawable sits at the end and the label goes to the
            // container's separate labelView, so the checkbox text is never set.
            checkbox = CheckBox(context).apply {
                buttonDrawable = null
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    context.resources.getDrawable(R.drawable.checkbox_fashioned),
                    null
                )
            }
            containerView = HorizontalContainer(context, theme, BaseViewContainer(checkbox))
            labelUpdater = {
                (containerView as HorizontalContainer).labelView.text = it
            }
        }


        checkbox.setOnCheckedChangeListener { _, isChecked -> events.accept(BooleanPresenter.Event.BooleanChecked(isChecked)) }

        ViewUtils.clearStateListAnimator(checkbox)
    }

    override fun accept(model: BooleanPresenter.ViewModel) {
        val last = lastModel

        if (last == null || model.isChecked != last.isChecked) {
            checkbox.isChecked = model.isChecked
        }

        if (last == null || model.isEnabled != last.isEnabled) {
            setEnabling(containerView, model.isEnabled)
        }

        // Unlike the two checks above, a missing last model does not force this update. For
        // example, a first model whose label is null compares equal to last?.label (null), so
        // labelUpdater is not called.
        if (model.label != last?.label) {
            labelUpdater.invoke(model.label)
        }

        lastModel = model
    }

    override val view: View
        get() = containerView

    override fun subscribe(observer: Observer<in BooleanPresenter.Event>) = events.subscribe(observer)
}
