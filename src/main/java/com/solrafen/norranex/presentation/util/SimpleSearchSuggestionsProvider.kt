/*
 * A content provider that stores recent search queries; saving and querying suggestions must use
 * this AUTHORITY and MODE.
 */
package com.solrafen.norranex.presentation.util

import android.content.SearchRecentSuggestionsProvider

class SimpleSearchSuggestionsProvider : SearchRecentSuggestionsProvider() {

  init {
    setupSuggestions(AUTHORITY, MODE)
  }

  companion object {
    val AUTHORITY = "com.norranex.forms.SimpleSearchSuggestionsProvider"
    val MODE = DATABASE_MODE_QUERIES
  }
}
