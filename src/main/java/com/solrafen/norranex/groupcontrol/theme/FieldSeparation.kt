/*
 * Field separation styles keyed by stored codes; findByValue throws NoSuchElementException on
 * unknown codes.
 */
package com.solrafen.norranex.groupcontrol.theme

enum class FieldSeparation(val value: String) {

    LINE_SEPARATOR("0"),
    NO_SEPARATOR("1"),
    TILE("2");

    companion object {

        fun findByValue(value: String) = values().first { it.value == value }
    }
}
