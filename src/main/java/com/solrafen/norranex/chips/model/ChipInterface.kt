package com.solrafen.norranex.chips.model

import android.graphics.drawable.Drawable
import android.net.Uri

/**
 * One chip of a ChipsInput: the label shown on it, the info line of its detailed view, and an
 * avatar given either as a URI or as a drawable.
 */
interface ChipInterface {
    val id: Any?
    val avatarUri: Uri?
    val avatarDrawable: Drawable?
    val label: String
    val info: String?
}
