package com.solrafen.norranex.presentation.forms.linear

import java.io.Serializable

/**
 * What a linear form keeps across recreation: the scroll offset and, in section order, whether
 * each section was expanded.
 */
class FormState : Serializable {

    var scrollY: Int = 0

    var pages: List<PageItem>? = null

    class PageItem(val opened: Boolean) : Serializable
}
