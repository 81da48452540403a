/*
 * Links a text input view and a PDF text overlay in both directions. syncOverlay writes the view's
 * text into the overlay, formatted first for PHONE views. overlayDataUpdated writes edited overlay
 * text back into the view's value. afterCreate attaches a phone-number formatter to the overlay
 * for PHONE views.
 */
package com.solrafen.norranex.ui.view.pdf.binder

import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.PhoneNumberUtils
import com.norranex.library.pdf.overlay.PdfOverlay
import com.norranex.library.pdf.overlay.TextInputPdfOverlay
import com.solrafen.norranex.config.controls.DataType
import com.solrafen.norranex.ui.view.STextInputView
import org.apache.commons.lang3.StringUtils
import java.util.Locale

class TextPdfOverlayBinder(
    private val formView: STextInputView,
    private val overlay: TextInputPdfOverlay
) : SPdfOverlayBinder(formView.controlId) {

    fun afterCreate() {
        if (formView.dataType === DataType.PHONE) {
            overlay.formatter = PhoneNumberFormattingTextWatcher()
        }
    }

    /**
     * Does nothing unless the overlay reports a change. The view's own value object is edited in
     * place and then passed back through setValue.
     */
    override fun overlayDataUpdated(overlay: PdfOverlay, changed: Boolean) {
        if (changed) {
            val res = formView.value
            val value: String? = overlay.value as String?
            if (StringUtils.isBlank(value)) {
                res.setEmpty(true)
            } else {
                res.setEmpty(false)
                res.setTextValue(value!!)
            }
            formView.setValue(res)
        }
    }

    override fun syncOverlay() {
        val textValue: String = formView.value.textValue
        val value: String?
        if (formView.dataType === DataType.PHONE) {
            value = formatPhoneNumber(textValue)
        } else {
            value = textValue
        }
        overlay.setValue(value)
    }

    private fun formatPhoneNumber(phone: String): String {
        // Strings of 3 or fewer characters, e.g. "911", stay unformatted. Longer ones are
        // formatted for the default locale's country when they can be parsed, else kept as is.
        return if (phone.length > 3) PhoneNumberUtils.formatNumber(phone, Locale.getDefault().country) ?: phone else phone
    }

}
