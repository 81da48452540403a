package com.solrafen.norranex.ui.view.pdf

/**
 * How a form that has a PDF template is shown: as the usual form, or as its PDF with the fields
 * on it.
 */
enum class FormMode {
    FORM,
    PDF
}
