/*
 * Pairs a group id and label with its controls; null or empty controls yield just a label.
 */
package com.solrafen.norranex.groupcontrol.ui

import com.solrafen.norranex.config.controls.AdvancedLabel
import com.solrafen.norranex.config.controls.Control

data class FieldConfiguration(
    val groupId: String,
    val label: AdvancedLabel,
    val fields: List<Control>?
)
