/*
 * Builds a read-only summary row from the calculated_field_content layout, wrapped in a vertical
 * or horizontal container that supplies the label view. accept compares each ViewModel with the
 * last one and writes only the summary, label and enabled state that changed.
 */
package com.solrafen.norranex.groupcontrol.controllers.calculated

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.norranex.forms.R
import com.solrafen.norranex.groupcontrol.container.BaseViewContainer
import com.solrafen.norranex.groupcontrol.container.HorizontalContainer
import com.solrafen.norranex.groupcontrol.container.VerticalContainer
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.presentation.util.setEnabling

internal class CalculatedFieldPresenterImpl(
    context: Context,
    theme: GcTheme,
    vertical: Boolean
) :  CalculatedFieldPresenter {

    private val containerView: LinearLayout

    private val summaryView: TextView

    private val labelView: TextView

    private var lastModel: CalculatedFieldPresenter.ViewModel? = null

    init {
        // Inflated with a null root, so the root's own layout params from XML are not applied.
        val content = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.calculated_field_content, null, false) as ViewGroup


        summaryView = content.findViewById<TextView>(R.id.summary).apply {
            setTextColor(theme.primaryTextColor)
        }

        content.setBackgroundResource(theme.contentBackgroundRes)

        val container = BaseViewContainer(content)

        // Both branches take labelView from the container, so label updates behave the same in
        // either orientation.
        if (vertical) {
            VerticalContainer(context, theme, container).also {
                containerView = it
                labelView = it.labelView
            }
        } else {
            HorizontalContainer(context, theme, container).also {
                containerView = it
                labelView = it.labelView
            }
        }
    }

    override fun accept(model: CalculatedFieldPresenter.ViewModel) {
        // This compares against last?.summary, so a first model with a null summary leaves the
        // inflated text untouched. The label check below works the same way.
        if (model.summary != lastModel?.summary) {
            summaryView.text = model.summary
        }

        // Enabling is always applied for the first model, even when it matches the view's current
        // state.
        if (lastModel == null || lastModel!!.isEnabled != model.isEnabled) {
            setEnabling(containerView, model.isEnabled)
        }

        if (model.label != lastModel?.label) {
            labelView.text = model.label
        }

        lastModel = model
    }

    override val view: View
        get() = containerView

}
