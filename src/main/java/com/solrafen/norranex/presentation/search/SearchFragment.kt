/*
 * Shows template search results in a list backed by TemplateViewModel, searching for the query
 * given through newInstance arguments or typed into the search view. onViewCreated wires three
 * LiveData streams: refreshState switches between the progress, empty and list views, forms feeds
 * the adapter, and networkState is passed to the adapter. Tapping a row opens template details,
 * and the row menu opens a bottom sheet to preview or copy the template. Copying runs as an Rx
 * request whose disposable is cleared in onDestroy. Results from details (request code 103) and
 * from the PDF picker return through onActivityResult.
 */
package com.solrafen.norranex.presentation.search

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cursoradapter.widget.CursorAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norranex.forms.R
import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.datalayer.Status
import com.solrafen.norranex.datalayer.local.entities.Template
import com.solrafen.norranex.datalayer.remote.requests.CopyAppRequest
import com.solrafen.norranex.datalayer.repository.template.TemplateRepository
import com.solrafen.norranex.imageloader.GlideApp
import com.solrafen.norranex.network.NorranexApiClient
import com.solrafen.norranex.presentation.authentication.AuthenticationActivity
import com.solrafen.norranex.presentation.forms.linear.LineralFormForTemplateActivity
import com.solrafen.norranex.presentation.recognition.RecognitionActivity
import com.solrafen.norranex.presentation.templatedetails.TemplateDetailsActivity
import com.solrafen.norranex.presentation.templates.TemplateAdapter
import com.solrafen.norranex.presentation.templates.TemplateViewModel
import com.solrafen.norranex.presentation.util.CopyForm
import com.solrafen.norranex.presentation.util.SearchSuggestionAdapter
import com.solrafen.norranex.presentation.util.SearchableFragment
import com.solrafen.norranex.presentation.util.SimpleSearchSuggestionsProvider
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.presentation.util.extension.ItemOffsetDecoration
import com.solrafen.norranex.presentation.workplace.ViewModelUtil
import com.solrafen.norranex.utils.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_tab.*
import kotlinx.android.synthetic.main.template_bottom_sheet_dialog.view.*

import org.parceler.Parcels

class SearchFragment : SearchableFragment(), TemplateAdapter.OnItemListener {

    /**
     * Set when the bottom sheet opens and cleared when it is dismissed; written to and read from
     * instance state under "template_key".
     */
    private var selectedTemplate: Template? = null
    /**
     * Holds copy-request subscriptions so onDestroy can dispose them, which also dismisses their
     * progress dialogs through doOnDispose.
     */
    private val compositeDisposable = CompositeDisposable()

    private lateinit var model: TemplateViewModel
    private lateinit var templateAdapter: TemplateAdapter
    /**
     * Filled from the arguments in onViewCreated; categoryName must be non-null by the time a row
     * is clicked, because onItemClicked applies !! to it.
     */
    private var query : String? = null
    private var categoryId : String? = null
    private var categoryName : String? = null

    override fun getMenuRes() = R.menu.menu_search_result

    /**
     * Runs a new search with null as the first argument, the same call loadData makes.
     */
    override fun onQueryTextSubmit(queryString: String) {
        model.search(null, queryString)
    }

    override fun onQueryTextChange(newText: String) {

    }

    override fun getAuthority() = SimpleSearchSuggestionsProvider.AUTHORITY

    override fun getMode() = SimpleSearchSuggestionsProvider.MODE

    override fun closeSearchView() {
    }

    /**
     * Throws if the model holds no query yet, because of the !!.
     */
    override fun getQuery() = model.query.value?.query!!

    override fun getSuggestionAdapter(): CursorAdapter {
        return  SearchSuggestionAdapter(context!!, null, 0)
    }

    interface OnFragmentInteractionListener {
        fun onCopyApp()
    }

    /**
     * Request code 103 is checked in onActivityResult, where RESULT_OK from the details screen is
     * forwarded to the host as a copy.
     */
    override fun onItemClicked(template: Template, position: Int) {
        context?.let {
            startActivityForResult(TemplateDetailsActivity.intentFor(it, template, categoryName!!), 103)
        }
    }

    override fun onMenuItemClicked(template: Template, position: Int, view: View) {
        selectedTemplate = template
        showBottomSheetDialog(template, position)
    }

    companion object {
        private const val PDF_RECOGNITION_REQUEST_CODE = 150

        /**
         * The three keys must match the ones read in onViewCreated; any of the values may be null.
         */
        fun newInstance(query : String?, categoryId : String?, categoryName: String?): SearchFragment {
            val bundle = Bundle()
            bundle.putString("query_key", query)
            bundle.putString("category_id_key", categoryId)
            bundle.putString("category_name_key", categoryName)
            val fragment = SearchFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // Restores the template that onSaveInstanceState wrapped with Parceler, so a recreated
            // fragment keeps the template of an open bottom sheet.
            selectedTemplate = Parcels.unwrap<Template>(savedInstanceState.getParcelable<Parcelable>("template_key"))
        }
        arguments?.let {
            query  =  it.getString("query_key")
            categoryId  = it.getString("category_id_key")
            categoryName  = it.getString("category_name_key")
        }

        // The provider is scoped to this fragment and returns the existing model if there is one,
        // so loaded forms survive recreation even though a new TemplateViewModel is built for the
        // factory.
        model = ViewModelProviders.of(this, ViewModelUtil.createFor(TemplateViewModel(TemplateRepository.get(context!!)))).get(TemplateViewModel::class.java)

        templateAdapter = TemplateAdapter(LayoutInflater.from(context), GlideApp.with(context!!), this)

        recycler_view_tab.setHasFixedSize(true)
        recycler_view_tab.clipToPadding = false
        recycler_view_tab.layoutManager = LinearLayoutManager(recycler_view_tab.context)
        recycler_view_tab.addItemDecoration(ItemOffsetDecoration(
                recycler_view_tab.resources.getDimensionPixelSize(R.dimen.item_list_horizontal_offset),
                recycler_view_tab.resources.getDimensionPixelSize(R.dimen.item_list_vertical_offset)))
        recycler_view_tab.adapter = templateAdapter

        model.refreshState.observe(viewLifecycleOwner, Observer {
            // The centre spinner shows only for a non-pull load; the swipe indicator stays on only
            // if it was already refreshing and the status is still RUNNING. For example, after a
            // pull the status is RUNNING and isRefreshing is true, so the spinner stays hidden;
            // once SUCCESS arrives, isRefreshing becomes false.
            content_progress_tab.setVisbility(!swipe_refresh_tab.isRefreshing && it?.status == Status.RUNNING)
            swipe_refresh_tab.isRefreshing = swipe_refresh_tab.isRefreshing && it?.status == Status.RUNNING
            // The empty view serves both EMPTY and FAILED; the when below picks its text.
            empty_view_tab.setVisbility(it?.status == Status.FAILED || it?.status == Status.EMPTY)
            when (it?.status) {
                Status.EMPTY -> {
                    empty_text_tab.setText(R.string.empty_result)
                }
                Status.FAILED -> {
                     empty_text_tab.text = it.msg
                }
                else -> {
                    empty_text_tab.text = ""
                }
            }
            // The list is shown only on SUCCESS; a null status hides the spinner, the empty view
            // and the list.
            recycler_view_tab.setVisbility(it?.status == Status.SUCCESS)
        })

        initSwipeToRefresh()

        retry_btn_tab.setOnClickListener {
            model.retry()
        }

        model.forms.observe(viewLifecycleOwner, Observer {
            templateAdapter.submitList(it)
        })

        model.networkState.observe(viewLifecycleOwner, Observer {
            templateAdapter.setNetworkState(it)
        })

        // Searches only when the model has no forms yet, so a retained model does not run the
        // search again after recreation.
        if (model.forms.value == null) {
            loadData(categoryId, query)
        }
    }

    /**
     * As the library's row: picks a PDF, which onActivityResult hands to recognition.
     */
    override fun onAddFormClicked() {
        // The chooser wraps ACTION_OPEN_DOCUMENT, limited to openable PDF documents.
        val intent = Intent.createChooser(Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            type = "application/pdf"
            addCategory(Intent.CATEGORY_OPENABLE)
        }, "Select PDF file")
        // With no matching activity, startActivityForResult would throw ActivityNotFoundException,
        // so a toast is shown instead.
        if (intent.resolveActivity(requireContext().packageManager) == null) {
            Toast.makeText(context, "No document sources found on device", Toast.LENGTH_LONG).show()
        } else {
            startActivityForResult(intent, PDF_RECOGNITION_REQUEST_CODE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Needed so the menu from getMenuRes is added to the options menu.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_tab, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes any copy request still in flight, so its callbacks do not touch a destroyed
        // fragment.
        compositeDisposable.clear()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only present while a bottom sheet is open, because dismissing the sheet clears it.
        if (selectedTemplate != null) {
            outState.putParcelable("template_key", Parcels.wrap(selectedTemplate))
        }
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The two checks are independent; each request code has its own branch.
        if (requestCode == 103 &&
            resultCode == Activity.RESULT_OK) {
            onCopyApp()
        }
        if (requestCode == PDF_RECOGNITION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Passes the chosen document's URI to recognition; a missing result intent or URI is
            // ignored.
            data?.data?.let { startActivity(RecognitionActivity.intentFor(requireContext(), it)) }
        }
    }

    /**
     * Does nothing if the host activity does not implement OnFragmentInteractionListener.
     */
    internal fun onCopyApp() {
        val activity = activity
        if (activity is OnFragmentInteractionListener)
            activity.onCopyApp()
    }

    private fun loadData(categoryId: String?, query: String?) {
        // Searches by query alone, passing null as the first argument.
        model.search(null, query)
    }

    private fun initSwipeToRefresh() {

        swipe_refresh_tab.setOnRefreshListener {
            model.refresh()
        }
        // Returns true while the list can still scroll up, so a pull starts a refresh only when
        // the list is at its top.
        swipe_refresh_tab.setOnChildScrollUpCallback { parent, child ->
            recycler_view_tab.canScrollVertically(-1)
        }
    }

    internal fun showError(e: Throwable) {
        context?.let {
            AlertDialog.Builder(it).setMessage(e.message).create().show()
        }
    }

    private fun showBottomSheetDialog(template: Template, position: Int){
        context?.let { ctx ->
            val dialog = BottomSheetDialog(ctx)
            val view = LayoutInflater.from(context).inflate(R.layout.template_bottom_sheet_dialog, null)
            view.template_name.text = template.title
            view.template_preview.setOnClickListener {
                // Opens the form for preview, using the template id converted to Long.
                startActivity(LineralFormForTemplateActivity.intentFor(ctx, template.id.toLong(), template.title, true))
                dialog.dismiss()
            }
            view.template_use_now.setOnClickListener {
                // Anonymous users are sent to authentication with a CopyForm carrying the template
                // id and title; signed-in users copy right away.
                if (NorranexFormsUserCredentialsProvider().userInfo.isAnonymous) {
                    activity?.startActivity(AuthenticationActivity.intentFor(ctx, CopyForm(template.id, template.title)))
                } else {
                    copyForm(template)
                }
                dialog.dismiss()
            }

            dialog.setContentView(view)
            // In landscape the peek height is half the screen height, for example 540 px on a
            // screen 1080 px high.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val parent = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                // design_bottom_sheet is the Material sheet container and is only found after
                // setContentView; !! throws if it is missing.
                val behavior = BottomSheetBehavior.from(parent!!)
                behavior.peekHeight = ViewUtils.getScreenHeight(activity) / 2
            }
            // Clearing the selection keeps onSaveInstanceState from saving the template of a
            // closed sheet.
            dialog.setOnDismissListener { dialogInterface -> selectedTemplate = null }
            dialog.show()
        }
    }

    private fun copyForm(template: Template?) {
        if (template == null) {
            return
        }
        val builder = CopyAppRequest.Builder()
        // The request carries the processor endpoint, the template's id and title, and the current
        // user's id.
        builder.apiEndpoint = NorranexApplication.getInstance().processorUrl
        builder.appDbId = template.id
        builder.appName = template.title

        builder.userId = NorranexFormsUserCredentialsProvider().userInfo.id.toString()
        val request = builder.build()
        // The progress dialog opens before subscribing and is dismissed on success, on error, or
        // when the subscription is disposed.
        val progress = ProgressDialog.show(context, null, resources.getString(R.string.please_wait))

        // The request runs on the io scheduler and its callbacks run on the main thread, so the
        // toast and dialogs can touch the UI.
        val disposable = NorranexApiClient.getInstance().execute(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { progress.dismiss() }
            .subscribe({
                    response ->
                progress.dismiss()
                Toast.makeText(context, resources.getString(R.string.template_copy_success), Toast.LENGTH_LONG).show()
                // A successful copy notifies the host the same way as a RESULT_OK from the details
                // screen.
                onCopyApp()
            }, {
                    error ->
                progress.dismiss()
                // The error's message is shown in an alert dialog, and only while the fragment
                // still has a context.
                showError(error)
            })

        // Tracked so that onDestroy can dispose it if it is still running.
        compositeDisposable.add(disposable)
    }
}
