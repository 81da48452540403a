/*
 * Assembles an AudioInputController for one audio input field, creating its presenter with the
 * chosen orientation and passing in factories for toasts and click listeners.
 */
package com.solrafen.norranex.groupcontrol.controllers.audio

import android.content.Context
import android.widget.Toast
import com.solrafen.norranex.config.controls.AudioInput
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.AudioInputClickListener

class AudioBuilder(
    val context: Context,
    private val theme: GcTheme,
    val field: AudioInput,
    private val label: String,
    private val isVerticalContainer: Boolean
) {

    /**
     * The controller is an argument because the listener needs the very controller it serves,
     * which exists only once build has run.
     */
    private val clickFactory: (AudioInputController) -> AudioInputClickListener = { controller ->
        AudioInputClickListener(context, field, controller)
    }

    private val toastLauncher: (String) -> Unit = {
        Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
    }

    fun build(): AudioInputController {
        return AudioInputController(
            AudioPresenterImpl(context, theme, isVerticalContainer),
            toastLauncher,
            clickFactory,
            field,
            label,
        )
    }
}
