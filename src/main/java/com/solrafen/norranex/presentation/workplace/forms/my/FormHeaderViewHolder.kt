/*
 * Holds the inflated "add form" header row so the adapter can attach its click listener.
 */
package com.solrafen.norranex.presentation.workplace.forms.my

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FormHeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view)
