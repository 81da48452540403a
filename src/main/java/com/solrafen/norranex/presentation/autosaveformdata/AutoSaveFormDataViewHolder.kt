/*
 * Holds one list row's name TextView, looked up once when the holder is created so each rebind
 * reuses it.
 */
package com.solrafen.norranex.presentation.autosaveformdata

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norranex.R

class AutoSaveFormDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val nameView: TextView = itemView.findViewById<TextView>(R.id.item_name)

}
