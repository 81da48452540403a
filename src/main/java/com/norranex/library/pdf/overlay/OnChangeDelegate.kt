package com.norranex.library.pdf.overlay

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property of an overlay that falls back to its default when set to null and redraws the
 * overlay when its value changes.
 */
class OnChangeDelegate<T>(
    initial: T,
    private val default: T,
    private val overlay: PdfOverlay
) : ReadWriteProperty<Any?, T> {
    private var value: T = initial

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val newValue = value ?: default
        if (newValue != this.value) {
            this.value = newValue
            overlay.redraw()
        }
    }
}
