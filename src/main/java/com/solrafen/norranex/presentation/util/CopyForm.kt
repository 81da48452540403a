package com.solrafen.norranex.presentation.util

import org.parceler.Parcel

/**
 * A template the user chose to copy into their own forms, carried through sign-in to
 * CopyFormJobService. Parcelled through CopyForm$$Parcelable, which writes id and then name.
 */
@Parcel
data class CopyForm(
  val id: String,
  val name: String
)
