package com.solrafen.norranex.presentation.recognition

import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionSet

/**
 * Closing the recognition banner: the banner fades out first, then the views below it move up
 * into the freed space.
 */
class BannerTransition : TransitionSet() {
    init {
        ordering = ORDERING_SEQUENTIAL
        addTransition(Fade(Fade.OUT))
        addTransition(ChangeBounds())
    }
}
