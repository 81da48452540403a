/*
 * Lists autosaved copies of a form, one row per Autofill entry, each reading "Autosaved on"
 * followed by its formatted timestamp in the platform simple_list_item_1 layout.
 */
package com.solrafen.norranex.presentation.forms.linear

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.solrafen.norranex.datalayer.local.entities.Autofill

import java.text.SimpleDateFormat
import java.util.Locale

class AutofillAdapter(context: Context) :
    ArrayAdapter<Autofill>(context, android.R.layout.simple_list_item_1) {

    companion object {
        const val DATE_PATTERN = "MM/dd/yy, HH:mm"
    }

    private val layoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Locale.US fixes digits and separators whatever the device locale; HH is a 24-hour clock,
     * so 14:05 prints as 14:05.
     */
    private val format = SimpleDateFormat(DATE_PATTERN, Locale.US)

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused; only its text changes.
        val view =
            convertView ?: layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false)
        val text = view.findViewById<View>(android.R.id.text1) as TextView
        // Assumes position lies within the adapter's items.
        val item = getItem(position)!!
        // No time zone is set on the formatter, so the time appears in the device's default zone.
        text.text = "Autosaved on " + format.format(item.timestampUtc)
        return view
    }
}
