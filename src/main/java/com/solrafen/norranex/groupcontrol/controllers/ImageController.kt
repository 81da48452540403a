/*
 * Displays a fixed image from the control's imageUrl in an SImageView scaled with FIT_CENTER. The
 * load starts once, at construction. setValue forwards each later value to the view, so every
 * value passed in must be an SImageValue.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.solrafen.norranex.config.controls.Image
import com.solrafen.norranex.config.values.SImageValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.ui.view.SImageView

class ImageController(context: Context, control: Image) : ViewController {
    private val controlId: String
    private val sImageView: SImageView

    override fun onDestroy() {
        // not implemented
    }

    override fun setValue(value: SValue) {
        sImageView.setValue(value as SImageValue)
    }

    override fun getControlId(): String {
        return controlId
    }


    override fun getView(): View {
        return sImageView
    }

    init {
        controlId = control.controlId
        sImageView = SImageView.createView(context, control)
        sImageView.setScaleType(ImageView.ScaleType.FIT_CENTER)
        sImageView.loadImage(control.imageUrl)
    }
}
