/*
 * Builds the audio field's Android views and renders controller state onto them. The init block
 * themes a SimpleFieldWidget, turns content clicks into AudioClicked events on a relay, and wraps
 * the widget in a vertical or horizontal container that supplies the label. accept compares each
 * ViewModel with the previous one and updates only the views whose data changed. subscribe hands
 * observers to the relay so the controller receives clicks.
 */
package com.solrafen.norranex.groupcontrol.controllers.audio

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jakewharton.rxrelay2.PublishRelay
import com.norranex.forms.R
import com.solrafen.norranex.groupcontrol.container.BaseViewContainer
import com.solrafen.norranex.groupcontrol.container.HorizontalContainer
import com.solrafen.norranex.groupcontrol.container.VerticalContainer
import com.solrafen.norranex.groupcontrol.controllers.audio.AudioPresenter.Event
import com.solrafen.norranex.groupcontrol.controllers.audio.AudioPresenter.Event.AudioClicked
import com.solrafen.norranex.groupcontrol.controllers.audio.AudioPresenter.ViewModel
import com.solrafen.norranex.groupcontrol.simpleview.SimpleFieldWidget
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.presentation.util.setEnabling
import io.reactivex.Observer

class AudioPresenterImpl(
    context: Context,
    theme: GcTheme,
    vertical: Boolean,
    private val events: PublishRelay<Event> = PublishRelay.create()
) : AudioPresenter {

    private val fieldWidget: SimpleFieldWidget
    private val labelView: TextView
    private val containerView: LinearLayout

    init {
        fieldWidget = SimpleFieldWidget(context).apply {
            setTheme(theme)
        }
        fieldWidget.contentView.setOnClickListener {
            events.accept(AudioClicked)
        }
        fieldWidget.iconView.setImageResource(R.drawable.ic_microphone_plus)

        // Both container types wrap the same content view and expose their own label view, which
        // accept later writes to.
        val container = BaseViewContainer(fieldWidget.contentView)
        if (vertical) {
            val vertical = VerticalContainer(context, theme, container)
            containerView = vertical
            labelView = vertical.labelView
        } else {
            val horizontal = HorizontalContainer(context, theme, container)
            containerView = horizontal
            labelView = horizontal.labelView
        }
    }

    /**
     * Null until the first model arrives; accept compares each new model against it.
     */
    private var lastModel: ViewModel? = null


    override fun accept(model: ViewModel) {
        // Summary and label are compared against null on the first model, so a first model with a
        // null summary leaves the widget's existing text untouched.
        if (model.summary != lastModel?.summary) {
            fieldWidget.summaryView.text = model.summary
        }
        if (lastModel == null || model.isEnabled != lastModel?.isEnabled) {
            setEnabling(containerView, model.isEnabled)
        }
        if (model.label != lastModel?.label) {
            labelView.text = model.label
        }
        if (lastModel == null || model.isValid != lastModel?.isValid) {
            // An invalid model marks the content as required: isValid false gives
            // setRequired(true).
            fieldWidget.contentView.setRequired(!model.isValid)
        }
        lastModel = model

    }

    override val view: View
        get() = containerView

    override fun subscribe(observer: Observer<in Event>) {
        events.subscribe(observer)
    }

}
