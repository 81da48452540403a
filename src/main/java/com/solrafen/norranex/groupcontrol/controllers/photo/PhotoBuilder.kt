/*
 * Builds a PhotoController for one PhotoInput field. It creates the presenter for the chosen
 * container orientation and hands the controller two lambdas that close over the context and the
 * field. One lambda builds the click actions and the other opens content URIs.
 */
package com.solrafen.norranex.groupcontrol.controllers.photo

import android.content.Context
import android.net.Uri
import com.solrafen.norranex.config.controls.PhotoInput
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.ChooseActionListener
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.ChooseFromLibraryListener
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.ClearListener
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.TakePhotoListener

class PhotoBuilder(
    val context: Context,
    private val theme: GcTheme,
    val field: PhotoInput,
    private val label: String,
    private val isVerticalContainer: Boolean
) {
    /**
     * A new ChooseActionListener is built on every call, so the options follow the field flags and
     * the controller's value at that moment.
     */
    private val factory = { controller: PhotoController ->
        val listener = ChooseActionListener(context)

        if (field.isAllowTakePhoto) {
            listener.add(TakePhotoListener(context, field))
        }

        if (field.isAllowChooseFromLibrary) {
            listener.add(ChooseFromLibraryListener(context, field))
        }

        if (!controller.getValue().isEmpty) {
            listener.add(ClearListener(controller))
        }

        listener
    }

    /**
     * Opens the stream through the content resolver; the controller copies it into app storage and
     * handles any failure.
     */
    private val fileProvider = { uri: Uri ->
        context.contentResolver.openInputStream(uri)
    }

    fun build(): PhotoController {
        val presenter = PhotoPresenterImpl(context, theme, isVerticalContainer)
        return PhotoController(presenter, factory, fileProvider, field, label)
    }
}
