/*
 * Base binder type that carries the bound form control's id.
 */
package com.solrafen.norranex.ui.view.pdf.binder

import com.norranex.library.pdf.PdfOverlayBinder

abstract class SPdfOverlayBinder(val controlId: String) : PdfOverlayBinder
