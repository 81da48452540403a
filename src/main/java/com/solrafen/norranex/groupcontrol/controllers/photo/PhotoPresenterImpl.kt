/*
 * Builds the photo field's view and connects it to the controller. Taps on the content area become
 * PhotoClicked events on a relay, and incoming ViewModels are applied to the widgets. The
 * constructor wraps the field widget in a vertical or horizontal container and keeps that
 * container's label view for later updates. accept compares each field with the previous model and
 * updates only the views whose value changed.
 */
package com.solrafen.norranex.groupcontrol.controllers.photo

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jakewharton.rxrelay2.PublishRelay
import com.norranex.forms.R
import com.solrafen.norranex.groupcontrol.container.BaseViewContainer
import com.solrafen.norranex.groupcontrol.container.HorizontalContainer
import com.solrafen.norranex.groupcontrol.container.VerticalContainer
import com.solrafen.norranex.groupcontrol.simpleview.SimpleFieldWidget
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.presentation.util.setEnabling
import io.reactivex.Observer

class PhotoPresenterImpl(
    context: Context,
    theme: GcTheme,
    isVertical: Boolean,
    private val events: PublishRelay<PhotoPresenter.Event> = PublishRelay.create()
) : PhotoPresenter {

    private val fieldWidget = SimpleFieldWidget(context).apply {
        setTheme(theme)
    }

    private val labelView: TextView
    private val containerView: LinearLayout

    init {
        fieldWidget.contentView.setOnClickListener {
            events.accept(PhotoPresenter.Event.PhotoClicked)
        }
        fieldWidget.iconView.setImageResource(R.drawable.ic_photo_camera_black_24dp)

        val baseViewContainer = BaseViewContainer(fieldWidget.contentView)

        // containerView and labelView are both assigned in each branch, which lets the vals be set
        // inside init.
        labelView =
            if (isVertical) {
                val verticalContainer = VerticalContainer(context, theme, baseViewContainer)
                containerView = verticalContainer
                verticalContainer.labelView
            } else {
                val horizontalContainer = HorizontalContainer(context, theme, baseViewContainer)
                containerView = horizontalContainer
                horizontalContainer.labelView
            }
    }

    /**
     * Null until the first accept, so the first model applies isEnabled, isValid and any non-null
     * summary or label.
     */
    private var lastModel: PhotoPresenter.ViewModel? = null

    override val view: View get() = containerView

    override fun accept(model: PhotoPresenter.ViewModel) {
        if (model.summary != lastModel?.summary) {
            fieldWidget.summaryView.text = model.summary
        }
        if (model.isEnabled != lastModel?.isEnabled) {
            setEnabling(containerView, model.isEnabled)
        }
        if (model.label != lastModel?.label) {
            labelView.text = model.label
        }
        if (model.isValid != lastModel?.isValid) {
            // The required marker shows when the model reports failed validation.
            fieldWidget.contentView.setRequired(!model.isValid)
        }
        lastModel = model
    }

    override fun subscribe(observer: Observer<in PhotoPresenter.Event>) {
        // Observers attach straight to the relay, which never sends error or completion signals.
        events.subscribe(observer)
    }
}
