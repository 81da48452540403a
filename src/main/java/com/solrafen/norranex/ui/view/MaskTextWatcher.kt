package com.solrafen.norranex.ui.view

import android.text.Editable
import android.text.InputFilter
import android.text.Selection
import android.text.TextWatcher

/**
 * Format text field.
 *
 * Mask can contain any char. '#' symbols are replaced by the input string chars. All the other chars doesn't change.
 * Both alphabet and digits are highly accepted. If there are any other chars in input at a '#' position then they are removed.
 * An input char equal to the mask char at the same position is consumed by it.
 */
class MaskTextWatcher : TextWatcher {
    /**
     * Each '#' takes one letter or digit from the input; every other mask char is copied as is.
     */
    private val mask: String
    private var selfChange = false

    /**
     * Creates mask text watcher.
     * @param mask - the input mask
     */
    constructor(mask: String) {
        this.mask = mask
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {
        // text.replace() in format() fires afterTextChanged again, so this flag stops that nested
        // call from formatting a second time.
        if (selfChange)
            return
        selfChange = true
        format(s)
        selfChange = false
    }

    fun format(text: Editable) {
        val filters = text.filters
        // Filters are cleared while rewriting so the rebuilt text is not changed or rejected by
        // them; they are put back at the end.
        text.filters = arrayOfNulls<InputFilter>(0)
        val builder = StringBuilder()
        val oldChars = text.toMutableList()

        // Output never grows past the mask, and extra input is dropped. Mask chars after the last
        // input char are left out, e.g. mask "(###)" with "12" gives "(12".
        for (i in 0 until mask.length){
            val char = mask [i]

            if (!oldChars.isEmpty()) {
                var c = oldChars[0]

                if ('#' == char) {
                    // skip input chars that are not letters or digits
                    if (!Character.isLetterOrDigit(c)) {
                        val iterator = oldChars.iterator()
                        while (iterator.hasNext()) {
                            c = iterator.next()
                            if (Character.isLetterOrDigit(c))
                                break
                            iterator.remove()
                        }
                    }

                    if (oldChars.isEmpty())
                        continue // no valid chars left to append

                    builder.append(c)
                    oldChars.removeAt(0)

                } else {
                    builder.append(char)

                    // A literal that matches the input is consumed, so formatting "(12" again
                    // gives "(12", not "((12".
                    if(char == c)
                        oldChars.removeAt(0)
                }
            }
        }
        val oldLength = text.length
        val newLength = builder.length
        text.replace(0, oldLength, builder, 0, newLength)
        // The cursor is moved only when the text got shorter.
        if (newLength < oldLength)
            Selection.setSelection(text, newLength)
        text.filters = filters
    }
}
