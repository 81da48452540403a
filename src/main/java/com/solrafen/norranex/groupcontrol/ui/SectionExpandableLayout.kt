/*
 * Provides a vertical section with a tappable header that expands and collapses its content
 * through the ExpandableLayout library, rotating an arrow as it moves. The child views come from
 * an inflated layout and are looked up by id each time they are accessed, so they exist only after
 * init has inflated it. Callers add content views and set the caption, header background, icon
 * tint and text color. They can also expand the section without animation.
 */
package com.solrafen.norranex.groupcontrol.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.norranex.R.id
import com.norranex.forms.R
import net.cachapa.expandablelayout.ExpandableLayout

class SectionExpandableLayout @JvmOverloads constructor(
    context: Context,
) : LinearLayout(context) {

    /**
     * Each of these getters calls findViewById on every access instead of caching the view.
     */
    private val caption: TextView
        get() = findViewById(R.id.section_caption_view)
    private val icon: ImageView
        get() = findViewById(R.id.section_arrow_button)
    private val headerButton: FrameLayout
        get() = findViewById(R.id.section_expand_header_layout)
    private val expandableLayout: ExpandableLayout
        get() = findViewById(R.id.section_expandable_layout)

    init {
        // This must run first, because every getter used below looks up a view from this inflated
        // layout.
        inflate(getContext(), R.layout.section_expandable_layout, this)
        orientation = VERTICAL

        // The arrow turns from 0 to 180 degrees while expanding and back while collapsing,
        // following the expansion fraction, so the settled states also set the final angle.
        expandableLayout.setOnExpansionUpdateListener { expansionFraction, state ->
            icon.rotation = 180f * expansionFraction
        }

        // Tapping the header checks the current state and toggles it, using the library's default
        // expand and collapse calls.
        headerButton.setOnClickListener {
            val isExpanded = expandableLayout.isExpanded
            if (isExpanded) expandableLayout.collapse() else expandableLayout.expand()
        }
    }

    private fun createRotateAnimator(target: View?, from: Float, to: Float): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(target, "rotation", from, to)
        animator.duration = 100
        animator.setInterpolator(LinearInterpolator())
        return animator
    }

    fun addToContent(view: View) {
        expandableLayout.addView(view)
    }

    fun expand() {
        // The second argument turns animation off, so the section opens immediately.
        expandableLayout.setExpanded(true, false);
    }

    fun isExpanded(): Boolean {
        return expandableLayout.isExpanded
    }

    fun setCaption(caption: String?) {
        // A null caption leaves the header text empty.
        this.caption.text = caption
    }

    fun setHeaderDrawableRes(@DrawableRes drawableRes: Int) {
        headerButton.setBackgroundResource(drawableRes)
    }

    fun setIconTintList(tint: ColorStateList) {
        icon.setImageTintList(tint)
    }

    fun setSectionTextColor(@ColorInt color: Int) {
        caption.setTextColor(color)
    }
}
