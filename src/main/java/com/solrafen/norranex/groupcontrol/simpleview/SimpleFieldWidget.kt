/*
 * Inflates the text input layout and exposes its icon and summary views, so setTheme can recolour
 * them and set the background from a theme.
 */
package com.solrafen.norranex.groupcontrol.simpleview

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.norranex.forms.R
import com.solrafen.norranex.groupcontrol.theme.GcTheme

open class SimpleFieldWidget(context: Context) {
    /**
     * Inflated without a parent, so the root's XML layout params are not applied here. The cast
     * fails at runtime if the layout's root is not a StateListLayout.
     */
    val contentView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.text_input_content, null, false) as StateListLayout
    /**
     * Looked up on first access, then reused.
     */
    val iconView: ImageView by lazy { contentView.findViewById<ImageView>(R.id.icon) }
    val summaryView: TextView by lazy { contentView.findViewById<TextView>(R.id.summary) }

    fun setTheme(theme: GcTheme) {
        contentView.setBackgroundResource(theme.contentBackgroundRes)
        iconView.imageTintList = ColorStateList.valueOf(theme.iconTintColor)
        summaryView.setTextColor(theme.primaryTextColor)
    }
}
