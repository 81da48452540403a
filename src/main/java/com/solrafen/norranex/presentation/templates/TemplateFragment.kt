/*
 * Hosts one tab per template category in a ViewPager, filled after the categories load from
 * TemplateRepository on the io scheduler. Child TemplateTabFragment pages share one
 * RecycledViewPool, handed to them as they attach. The floating button opens a PDF picker, and a
 * chosen document starts RecognitionActivity. A submitted search opens SearchActivity for the
 * current tab's category, and the result comes back through onActivityResult under its own request
 * code.
 */
package com.solrafen.norranex.presentation.templates

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cursoradapter.widget.CursorAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.norranex.forms.R
import com.norranex.library.pdf.setVisible
import com.solrafen.norranex.datalayer.local.entities.TemplateCategory
import com.solrafen.norranex.datalayer.repository.template.TemplateRepository
import com.solrafen.norranex.presentation.recognition.RecognitionActivity
import com.solrafen.norranex.presentation.search.SearchActivity
import com.solrafen.norranex.presentation.templates.adapter.TemplatePagerAdapter
import com.solrafen.norranex.presentation.util.SearchSuggestionAdapter
import com.solrafen.norranex.presentation.util.SearchableFragment
import com.solrafen.norranex.presentation.util.SimpleSearchSuggestionsProvider
import com.solrafen.norranex.presentation.util.setupActionBar
import com.solrafen.norranex.presentation.util.setupActionBarDrawerToggle
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.presentation.util.showSnackBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_templates.*

import timber.log.Timber

class TemplateFragment : SearchableFragment() {

    /**
     * Needs an attached context on first use; the NONE mode assumes it is used only from the main
     * thread.
     */
    private val templateRepository by lazy(LazyThreadSafetyMode.NONE) { TemplateRepository.get(context!!) }
    private var pagerAdapter: TemplatePagerAdapter? = null
    private val sharedRecycledViewPool by lazy(LazyThreadSafetyMode.NONE) {
        // Keeps up to 15 recycled views of view type 0 for all tab pages to share.
        RecyclerView.RecycledViewPool().apply { setMaxRecycledViews(0, 15) }
    }
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_templates, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activeTab = savedInstanceState?.getInt(TAB_NUMBER) ?: 0
        val hostActivity = activity as AppCompatActivity
        hostActivity.setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            title = resources.getString(R.string.template_tab_name)
        }
        hostActivity.setupActionBarDrawerToggle(R.id.toolbar, R.id.drawer_layout) {}
        retry_btn.setOnClickListener { loadCategories(0) }
        loadCategories(activeTab)
        templates_fab.setOnClickListener {
            chooseFileFromStorage()
        }
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // clear disposes the pending category load so its callbacks do not touch views that no
        // longer exist; unlike dispose, clear leaves the container usable for the next view.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    override fun onAttachFragment(childFragment: Fragment) {
        if (childFragment is TemplateTabFragment) {
            childFragment.sharedRecycledViewPool = sharedRecycledViewPool
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewCreated to reopen the same tab after recreation.
        outState.putSerializable(TAB_NUMBER, view_pager.currentItem)
    }

    /**
     * Hides the tabs, pager and empty view and shows the progress bar, then delivers the result or
     * error on the main thread. The retry button always reloads at tab 0.
     */
    private fun loadCategories(currentTabNumber: Int) {
        templates_tab_layout.setVisbility(false)
        view_pager.setVisible(false)
        empty_view.setVisible(false)
        content_progress.show()
        compositeDisposable.add(templateRepository
                .getTemplateCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loadResult ->
                    showCategories(loadResult.data, currentTabNumber)
                }, {
                    showError(it)
                }))
    }

    private fun showCategories(templateCategories: List<TemplateCategory>?, currentTabNumber: Int) {
        content_progress.hide()
        empty_view.setVisible(false)
        // Builds a new pager adapter on each load; onQueryTextSubmit reads the current category
        // from it.
        pagerAdapter = TemplatePagerAdapter(childFragmentManager, templateCategories!!)
        view_pager.apply {
            setVisible(true)
            adapter = pagerAdapter
            // Falls back to the first tab when the saved index is not less than the category count.
            currentItem = if (currentTabNumber < templateCategories.size) currentTabNumber else 0
        }.also { viewPager ->
            templates_tab_layout?.apply {
                setVisible(true)
                setDividerDrawableResource(R.drawable.ic_tab_divider)
                // getDimension returns pixels as a float, and toInt truncates them for the divider
                // width.
                setDividerWidth(resources.getDimension(R.dimen.tab_divider_size).toInt())
                setViewPager(viewPager)
            }
        }
    }

    private fun showError(error: Throwable) {
        // Uses "Error" when the throwable has no message, then shows the empty view in place of
        // the progress bar.
        view!!.showSnackBar(error.message ?: "Error", Snackbar.LENGTH_LONG)
        content_progress.hide()
        empty_view.setVisible(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            PDF_RECOGNITION_REQUEST_CODE -> {
                if (data != null) {
                    // Recognition starts only when the picker returned a URI and the fragment is
                    // still attached to an activity.
                    data.data?.let { uri ->
                        activity?.let { startRecognition(it, uri) }
                    }
                }
            }
            // A copy made in the search is the library's result too.
            SEARCH_REQUEST_CODE -> (activity as? TemplateTabFragment.OnFragmentInteractionListener)?.onCopyApp()
        }
    }

    private fun startRecognition(activity: FragmentActivity, intentData: Uri) {
        activity.startActivity(RecognitionActivity.intentFor(activity, intentData))
    }

    fun chooseFileFromStorage() {
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to PDF files that can be
        // opened as a stream.
        var intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            type = "application/pdf"
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        intent = Intent.createChooser(intent, "Select PDF file")
        val context = context ?: return
        // resolveActivity returns null when no app can handle the chooser; starting it then would
        // throw ActivityNotFoundException, so a toast is shown.
        if (intent.resolveActivity(context.packageManager) == null) run {
            Timber.e("No document sources found on device")
            Toast.makeText(context, "No document sources found on device", Toast.LENGTH_LONG).show()
        } else {
            startActivityForResult(intent, PDF_RECOGNITION_REQUEST_CODE)
        }
    }

    override fun getSuggestionAdapter(): CursorAdapter = SearchSuggestionAdapter(context!!, null, 0)

    override fun getMode(): Int = SimpleSearchSuggestionsProvider.MODE

    override fun getAuthority(): String = SimpleSearchSuggestionsProvider.AUTHORITY

    /**
     * The search view starts with an empty query.
     */
    override fun getQuery(): String = ""

    override fun closeSearchView() {
    }

    override fun getMenuRes(): Int = R.menu.forms

    override fun onQueryTextChange(newText: String) {
    }

    override fun onQueryTextSubmit(queryString: String) {
        // Does nothing until the categories have loaded; the search is scoped to the selected
        // tab's category id and title.
        pagerAdapter?.let {
            val currentTemplateCategory = it.getTemplateCategory(view_pager.currentItem)
            startActivityForResult(SearchActivity.intentFor(context!!, queryString, currentTemplateCategory.id, currentTemplateCategory.title), SEARCH_REQUEST_CODE)
        }
    }

    companion object {
        private const val TAB_NUMBER = "key_tab_number"
        /**
         * Request codes tell onActivityResult which activity returned.
         */
        private const val PDF_RECOGNITION_REQUEST_CODE = 150
        private const val SEARCH_REQUEST_CODE = 103
    }
}
