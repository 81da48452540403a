/*
 * Adapts a contact's name and email to the chip interface, with the name as the label and the
 * email as secondary info.
 */
package com.solrafen.norranex.presentation.contacts

import android.graphics.drawable.Drawable
import android.net.Uri

import com.solrafen.norranex.chips.model.ChipInterface

class ContactChip(
        override val id: Long?,
        override val avatarUri: Uri?,
        private val name: String,
        private val email: String,
) : ChipInterface {

    override val label: String
        get() = name

    override val info: String
        get() = email

    override val avatarDrawable: Drawable?
        get() = null

}
