/*
 * Four text sizes keyed by stored codes "0" to "3"; unknown codes throw.
 */
package com.solrafen.norranex.groupcontrol.theme

enum class TextSize(val value: String) {

    SMALL("0"),
    MEDIUM("1"),
    LARGE("2"),
    EXTRA_LARGE("3");

    companion object {

        fun findByValue(value: String) = values().first { it.value == value }
    }
}
