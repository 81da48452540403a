/*
 * Color schemas keyed by stored codes; findByValue throws on an unknown code.
 */
package com.solrafen.norranex.groupcontrol.theme

enum class ColorSchema(val value: String) {

    LIGHT("0"),
    NIGHT("1");

    companion object {

        fun findByValue(value: String) = ColorSchema.values().first { it.value == value }
    }
}
