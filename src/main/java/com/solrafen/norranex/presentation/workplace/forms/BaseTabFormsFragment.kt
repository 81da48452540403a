/*
 * Shared base for the forms tab fragments. It inflates the common tab layout, turns on the options
 * menu, and supplies the search setup that SearchableFragment reads: the forms menu, a suggestion
 * adapter with no cursor yet, and the authority and mode of SimpleSearchSuggestionsProvider.
 * Subclasses add their Rx subscriptions to compositeDisposable, which is cleared in onDestroy.
 */
package com.solrafen.norranex.presentation.workplace.forms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cursoradapter.widget.CursorAdapter
import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.SearchSuggestionAdapter
import com.solrafen.norranex.presentation.util.SearchableFragment
import com.solrafen.norranex.presentation.util.SimpleSearchSuggestionsProvider
import io.reactivex.disposables.CompositeDisposable

abstract class BaseTabFormsFragment : SearchableFragment() {

    protected val compositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Without this call the fragment's options menu callbacks do not run, so the forms menu
        // and its search item would not appear.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_tab, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getSuggestionAdapter(): CursorAdapter? = SearchSuggestionAdapter(context!!, null, 0)

    override fun getMenuRes(): Int? = R.menu.forms

    override fun closeSearchView() {}

    override fun getAuthority(): String = SimpleSearchSuggestionsProvider.AUTHORITY

    override fun getMode(): Int = SimpleSearchSuggestionsProvider.MODE

    override fun getQuery(): String? = ""

    override fun onDestroy() {
        // clear() disposes every held subscription but leaves the container usable, unlike
        // dispose().
        compositeDisposable.clear()
        super.onDestroy()
    }
}
