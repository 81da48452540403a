/*
 * Label placement options keyed by stored codes; findByValue throws for unknown codes.
 */
package com.solrafen.norranex.groupcontrol.theme

enum class LabelPosition(val value: String) {

    TOP_LABELED("0"),
    LEFT_LABELED("1");

    companion object {

        fun findByValue(value: String) = LabelPosition.values().first { it.value == value }
    }
}
