/*
 * Holds a radio group's options as SRadioInputValue entries; cloning deep-copies each option and
 * clearing unchecks them all.
 */
package com.solrafen.norranex.config.values

public class SRadioGroupValue : SValue() {
    val values: MutableList<SRadioInputValue> = arrayListOf()

    override fun clone(controlId: String): SValue {
        val result = SRadioGroupValue()
        copyTo(result)
        result.controlId = controlId
        this.values.forEach {
            result.values.add(it.clone(it.controlId))
        }
        return result
    }

    /**
     * Reports non-empty even when no option is checked.
     */
    override fun isEmpty(): Boolean {
        return false
    }

    override fun clear() {
        values.forEach { it.isChecked = false }
    }
}
