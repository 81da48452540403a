/*
 * Adapts a cursor of search suggestions to list rows. newView inflates a row and stores a
 * ViewHolder in its tag, and bindView reuses that holder to show the row's SUGGEST_COLUMN_TEXT_1
 * text.
 */
package com.solrafen.norranex.presentation.util

import android.app.SearchManager
import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cursoradapter.widget.CursorAdapter

import com.norranex.forms.R

class SearchSuggestionAdapter(context: Context, c: Cursor?, flags: Int) :
  CursorAdapter(context, c, flags) {

  override fun bindView(view: View, context: Context, cursor: Cursor) {
    val holder = view.tag as ViewHolder
    // getColumnIndex returns -1 when the cursor lacks this column, so the cursors fed to this
    // adapter must carry SUGGEST_COLUMN_TEXT_1.
    holder.mTitle.text = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1))
  }

  override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
    val view = LayoutInflater.from(context).inflate(R.layout.search_suggestion_item, parent, false)
    view.tag = ViewHolder(view)
    return view
  }

  class ViewHolder(view: View) {
    private val mIcon: ImageView = view.findViewById(R.id.iv_suggestion_item_icon) as ImageView
    val mTitle: TextView = view.findViewById(R.id.tv_suggestion_item_title) as TextView
  }
}
