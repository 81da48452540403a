/*
 * Formats dates with the given pattern, using the default locale and time zone read once when the
 * formatter is built.
 */
package com.solrafen.norranex.presentation.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateFormatter(private val pattern: String) {

    private var format: SimpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault()).apply {
        timeZone = TimeZone.getDefault()
    }

    fun toText(date: Date): String {
        return format.format(date)
    }

}
