/*
 * Base fragment that adds a search action to the options menu and links it to recent-query
 * suggestions. onCreateOptionsMenu inflates the subclass menu and, if it holds R.id.action_search,
 * setupSearchView takes the adapter, authority and mode from the subclass and installs listeners.
 * Each submitted query is saved through SearchRecentSuggestions. Each text change queries the
 * provider for matching recent queries and hands the cursor to the adapter, and tapping a
 * suggestion submits its text. Subclasses supply the current query and react to submit, change and
 * collapse.
 */
package com.solrafen.norranex.presentation.util

import android.app.SearchManager
import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.SearchRecentSuggestions
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import androidx.appcompat.widget.SearchView
import androidx.cursoradapter.widget.CursorAdapter
import androidx.fragment.app.Fragment

import com.norranex.forms.R

abstract class SearchableFragment : Fragment() {

  private var menu: Menu? = null

  /**
   * These are set in setupSearchView; reading them before a search item was set up throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var mSuggestionAdapter: CursorAdapter
  private lateinit var mAuthority: String
  private var mMode: Int = 0

  protected lateinit var searchView: SearchView

  override fun onDestroy() {
    super.onDestroy()
    setMenuVisibility(false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  abstract fun getMenuRes(): Int?

  abstract fun getSuggestionAdapter(): CursorAdapter?

  abstract fun getAuthority(): String

  abstract fun getMode(): Int

  abstract fun getQuery(): String?

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    this.menu = menu

    // A null or non-positive resource skips inflation, so the search item is then found only if
    // the menu already holds it.
    val menuRes = getMenuRes() ?: 0
    if (menuRes > 0) {
      inflater.inflate(menuRes, menu)
    }

    val searchItem = menu.findItem(R.id.action_search)
    searchItem?.let {
      setupSearchView(it)
    }
  }

  abstract fun closeSearchView()

  abstract fun onQueryTextSubmit(query: String)

  abstract fun onQueryTextChange(newText: String)

  private fun getSuggestionText(position: Int): String? {
    // Positions outside the adapter cursor return null instead of moving past its rows.
    if (position >= 0 && position < mSuggestionAdapter.cursor.count) {
      val cursor = mSuggestionAdapter.cursor
      cursor.moveToPosition(position)
      return cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1))
    }
    return null
  }

  private fun getRecentSuggestions(query: String): Cursor? {
    val uriBuilder = Uri.Builder()
        .scheme(ContentResolver.SCHEME_CONTENT)
        .authority(mAuthority)
    // SearchRecentSuggestionsProvider answers this path with recent queries matched against
    // selectionArgs[0]; an empty text matches every saved query.
    uriBuilder.appendPath("search_suggest_query")
    val selectionArgs = arrayOf(query)
    val uri = uriBuilder.build()
    val activity = activity

    // Returns null when the fragment is detached; swapCursor(null) then clears the suggestion
    // list.
    return if (activity != null) {
      val contentResolver = activity.contentResolver
      contentResolver?.query(uri, null, " ?", selectionArgs, null)
    } else null
  }

  private fun setupSearchView(searchItem: MenuItem) {
    // The !! throws if the subclass gives no adapter while the menu has a search item.
    mSuggestionAdapter = getSuggestionAdapter()!!

    mAuthority = getAuthority()

    mMode = getMode()

    val searchViewByMenu = searchItem.actionView as SearchView
    searchView = searchViewByMenu

    searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
      override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        return true
      }

      override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        closeSearchView()
        return true
      }
    })
    // Shows the search field open rather than as a collapsed icon.
    searchViewByMenu.isIconified = false
        searchViewByMenu.suggestionsAdapter = mSuggestionAdapter
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
      override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        return true
      }

      override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        closeSearchView()
        return true
      }
    })
        searchViewByMenu.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
          override fun onQueryTextSubmit(query: String): Boolean {
            val context = getContext()
            val suggestions = SearchRecentSuggestions(context, mAuthority, mMode)
            suggestions.saveRecentQuery(query, null)
            this@SearchableFragment.onQueryTextSubmit(query)
            // Returning false leaves the SearchView to run its own submit handling as well.
            return false
          }

          override fun onQueryTextChange(newText: String): Boolean {
            val query = getQuery()
            // Text equal to the current query is skipped, such as the text set by setQuery at the
            // end of setup, so restoring a query does not run it again.
            if (newText != query) {
              val cursor = getRecentSuggestions(newText)
              // swapCursor returns the previous cursor, which is closed here because the adapter
              // no longer uses it.
              mSuggestionAdapter.swapCursor(cursor)?.close()

              this@SearchableFragment.onQueryTextChange(newText)
            }
            return false
          }
        }
        )
        searchViewByMenu.setOnSuggestionListener(object : SearchView.OnSuggestionListener {
          override fun onSuggestionSelect(position: Int): Boolean {
            return false
          }

          override fun onSuggestionClick(position: Int): Boolean {
            // Passing true submits the suggestion text, so onQueryTextSubmit saves it as a recent
            // query again.
            searchViewByMenu.setQuery(getSuggestionText(position), true)
            return true
          }
        }
        )

        searchViewByMenu.setQuery(getQuery(), false)
  }

}
