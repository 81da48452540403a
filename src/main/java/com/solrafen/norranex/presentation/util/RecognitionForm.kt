/*
 * An id and name pair, passed between Android components through Parceler.
 */
package com.solrafen.norranex.presentation.util

import org.parceler.Parcel

@Parcel
data class RecognitionForm(
  val id: Long,
  val name: String
)
