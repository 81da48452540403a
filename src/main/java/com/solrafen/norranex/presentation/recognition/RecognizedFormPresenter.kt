package com.solrafen.norranex.presentation.recognition

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.leinardi.android.speeddial.SpeedDialView
import com.solrafen.norranex.presentation.forms.NorranexFormsSubmitterFactory
import com.solrafen.norranex.presentation.forms.linear.NorranexFormPresenterBase
import com.solrafen.norranex.submit.SubmitterFactory

/**
 * The form built from a recognized PDF. RecognizedFormActivity carries its own actions (save the
 * form to the user, switch to the PDF report), so this screen offers no speed-dial items and no
 * menu items.
 */
class RecognizedFormPresenter : NorranexFormPresenterBase() {

    override fun getSubmitterFactory(): SubmitterFactory {
        return NorranexFormsSubmitterFactory()
    }

    override fun getMenuItems(): List<CustomMenuItem>? {
        return null
    }

    override fun SpeedDialView.addFabItems() {
        hide()
        // The activity's own FAB stands in for the speed dial on this screen.
        (layoutParams as CoordinatorLayout.LayoutParams).behavior = SpeedDialView.NoBehavior()

        requestLayout()
    }
}
