/*
 * Configures the main form screen: submission goes through NorranexFormsSubmitterFactory, no
 * custom menu items are added, and the speed dial is filled with actions that depend on preview
 * mode. addFabItems runs on the SpeedDialView itself, so context, layoutParams, addActionItem and
 * show belong to the view, while isPreview comes from the presenter.
 */
package com.solrafen.norranex.presentation.forms.linear

import android.graphics.Color

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView
import com.norranex.forms.R
import com.solrafen.norranex.presentation.forms.NorranexFormsSubmitterFactory
import com.solrafen.norranex.submit.SubmitterFactory

/**
 * Controller, that represents screen with form of some __form__.
 */
class FormPresenter : NorranexFormPresenterBase() {

    override fun getSubmitterFactory(): SubmitterFactory {
        return NorranexFormsSubmitterFactory()
    }

    override fun getMenuItems(): List<CustomMenuItem>? {
        // Null means this screen contributes no custom menu items.
        return null
    }

    override fun SpeedDialView.addFabItems() {
        // Requires the speed dial to sit inside a CoordinatorLayout; otherwise the cast throws.
        val params = layoutParams as CoordinatorLayout.LayoutParams
        var behavior: SpeedDialView.ScrollingViewSnackbarBehavior? = null
        // A new behavior is created only when the current one is of another kind, so an existing
        // ScrollingViewSnackbarBehavior is kept.
        if (params.behavior !is SpeedDialView.ScrollingViewSnackbarBehavior) {
            behavior = SpeedDialView.ScrollingViewSnackbarBehavior()
        }

        behavior?.let {
            params.behavior = it
        }

        // Requests a new layout pass so a newly set behavior takes effect.
        requestLayout()

        // Preview mode offers submit, save-and-use and the completed-report preview, with no
        // reset; items appear in the order they are added.
        if (isPreview) {
            addActionItem(
                SpeedDialActionItem.Builder(R.id.fab_item_submit, R.drawable.ic_send_black_24dp)
                    .setFabImageTintColor(Color.parseColor("#757575"))
                    .setLabel("Submit").setFabBackgroundColor(Color.WHITE).create()
            )

            addActionItem(
                SpeedDialActionItem.Builder(R.id.fab_item_save_draft, R.drawable.ic_save_gray_24dp)
                    .setFabImageTintColor(Color.parseColor("#757575"))
                    .setLabel(context.resources.getString(R.string.save_and_use_action))
                    .setFabBackgroundColor(Color.WHITE)
                    .create()
            )

            addActionItem(
                SpeedDialActionItem.Builder(R.id.fab_item_preview_report, R.drawable.ic_picture_as_pdf_black_24dp)
                    .setFabImageTintColor(Color.parseColor("#757575"))
                    .setLabel(context.resources.getString(R.string.preview_completed)).setFabBackgroundColor(Color.WHITE)
                    .create()
            )
        } else {
            // Editing mode adds reset first, then save draft, submit and report preview, reusing
            // the same ids as preview mode; only the save draft label differs.
            addActionItem(
                SpeedDialActionItem.Builder(R.id.fab_item_reset, R.drawable.ic_autorenew_white_24dp)
                    .setFabImageTintColor(Color.parseColor("#757575"))
                    .setLabel("Reset").setFabBackgroundColor(Color.WHITE).create()
            )

            addActionItem(
                SpeedDialActionItem.Builder(R.id.fab_item_save_draft, R.drawable.ic_save_gray_24dp)
                    .setFabImageTintColor(Color.parseColor("#757575"))
                    .setLabel("Save draft")
                    .setFabBackgroundColor(Color.WHITE)
                    .create()
            )

            addActionItem(
                SpeedDialActionItem.Builder(R.id.fab_item_submit, R.drawable.ic_send_black_24dp)
                    .setFabImageTintColor(Color.parseColor("#757575"))
                    .setLabel("Submit").setFabBackgroundColor(Color.WHITE).create()
            )

            addActionItem(
                SpeedDialActionItem.Builder(R.id.fab_item_preview_report, R.drawable.ic_picture_as_pdf_black_24dp)
                    .setFabImageTintColor(Color.parseColor("#757575"))
                    .setLabel(context.resources.getString(R.string.preview_completed)).setFabBackgroundColor(Color.WHITE)
                    .create()
            )
        }

        // Shown only after every item is added, since UniversalFragment hides the dial beforehand.
        show()
    }
}
