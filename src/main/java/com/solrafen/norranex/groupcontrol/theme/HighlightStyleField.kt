/*
 * Three highlight flags, each off by default, decoded from stored codes.
 */
package com.solrafen.norranex.groupcontrol.theme

data class HighlightStyleField(
    val hasShadow: Boolean = false,
    val hasBorder: Boolean = false,
    val hasIncreaseFont: Boolean = false
)
