/*
 * Converts string lists to comma-joined text and back; null stays null, and empty text becomes an
 * empty list.
 */
package com.solrafen.norranex.datalayer.local.converters

object ListOfStringsConverter {
    @JvmStatic
    fun fromList(list: List<String>?): String? = list?.joinToString(",")

    @JvmStatic
    fun toList(s: String?): List<String>? = s?.let { if (it.isEmpty()) emptyList() else it.split(",") }
}
