/*
 * Shows the current user's inbox forms as a paged, searchable list inside a tab. A view model
 * built lazily on the inbox repository owns the paged forms and a refresh state. The fragment
 * passes each page to the adapter and uses the state to switch between the progress bar, the swipe
 * spinner, the empty view and the list. Every load and search goes through loadData with the
 * user's id. A row tap opens the form, and the menu opens a bottom sheet that either shows the
 * form's reports or revokes the invitation and then refreshes.
 */
package com.solrafen.norranex.presentation.workplace.forms.inbox

import android.app.ProgressDialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norranex.forms.R
import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.datalayer.Status
import com.solrafen.norranex.datalayer.local.entities.InboxForm
import com.solrafen.norranex.datalayer.remote.requests.RevokeInvitationRequest
import com.solrafen.norranex.datalayer.remote.responses.StandardResponse
import com.solrafen.norranex.datalayer.repository.forms.inbox.InboxFormRepository
import com.solrafen.norranex.imageloader.GlideApp
import com.solrafen.norranex.network.NorranexApiClient
import com.solrafen.norranex.presentation.forms.linear.LineralFormForTemplateActivity
import com.solrafen.norranex.presentation.reportbyform.inbox.InboxReportsByFormActivity
import com.solrafen.norranex.presentation.util.extension.ItemOffsetDecoration
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.presentation.workplace.ViewModelUtil
import com.solrafen.norranex.presentation.workplace.forms.BaseTabFormsFragment
import com.solrafen.norranex.utils.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.LazyThreadSafetyMode

class InboxFormsTabFragment : BaseTabFormsFragment(), InboxFormsAdapter.OnItemListener {

    /**
     * The lazy block runs on first access and needs an attached context, so the model must not be
     * touched before attach. NONE skips synchronization, which holds only while access stays on
     * the main thread. ViewModelProviders returns the stored instance on later creations of the
     * view, and the view model passed to the factory is then not used.
     */
    internal val model: InboxFormsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val hostContext = this.context!!
        val repository = InboxFormRepository.get(hostContext.applicationContext)
        val factory = ViewModelUtil.createFor(InboxFormsViewModel(repository))
        ViewModelProviders.of(this, factory).get(InboxFormsViewModel::class.java)
    }

    private var adapter: InboxFormsAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val hostContext = context!!
        val glide = GlideApp.with(hostContext)
        val inflater = LayoutInflater.from(context)

        adapter = InboxFormsAdapter(inflater, glide, this)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_tab)
        val context = recyclerView.context
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.clipToPadding = false
        val offsetHorizontal = recyclerView.resources.getDimensionPixelSize(R.dimen.item_list_horizontal_offset)
        val offsetVertical = recyclerView.resources.getDimensionPixelSize(R.dimen.item_list_vertical_offset)
        recyclerView.addItemDecoration(ItemOffsetDecoration(offsetHorizontal, offsetVertical))
        recyclerView.adapter = adapter

        // The progress bar and the swipe spinner never show together. With status RUNNING, a swipe
        // refresh keeps the spinner and hides the bar, while any other load shows only the bar.
        // When the status leaves RUNNING, the spinner is stopped.
        model.refreshState.observe(viewLifecycleOwner, Observer { networkState ->
            val contentProgress = requireView().findViewById<ContentLoadingProgressBar>(R.id.content_progress_tab)
            val refreshing = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab).isRefreshing
            contentProgress.setVisbility(!refreshing && networkState?.status == Status.RUNNING)
            val swipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab)
            swipeRefresh.isRefreshing = refreshing && networkState?.status == Status.RUNNING
            val emptyView = requireView().findViewById<LinearLayout>(R.id.empty_view_tab)
            // FAILED and EMPTY both show the empty view. EMPTY shows the fixed empty-result text,
            // FAILED shows the state's message, and any other status blanks the text.
            emptyView.setVisbility(networkState?.status == Status.FAILED || networkState?.status == Status.EMPTY)
            if (networkState?.status == Status.EMPTY) {
                requireView().findViewById<TextView>(R.id.empty_text_tab).setText(R.string.empty_result)
            } else {
                requireView().findViewById<TextView>(R.id.empty_text_tab).text = if (networkState?.status == Status.FAILED) networkState?.msg else ""
            }
            // The list is visible only on SUCCESS, so it stays hidden during RUNNING, FAILED and
            // EMPTY.
            requireView().findViewById<RecyclerView>(R.id.recycler_view_tab).setVisbility(networkState?.status == Status.SUCCESS)
        })

        initSwipeToRefresh()

        requireView().findViewById<Button>(R.id.retry_btn_tab).setOnClickListener { model.retry() }

        // Each new PagedList from a new search or refresh replaces the adapter's list, and the
        // adapter diffs it against the old one.
        model.forms.observe(viewLifecycleOwner, Observer { pagedList ->
            adapter!!.submitList(pagedList)
        })

        // The view model survives the recreation of the view. An existing list is kept, and the
        // first load runs only when no list has been delivered yet.
        if (model.forms.value == null) {
            loadData(null)
        }
    }

    /**
     * The query is sent together with the signed-in user's id, and null means "no filter", so
     * every path that clears the search reloads the full inbox.
     */
    private fun loadData(query: String?) {
        val userCredentials = NorranexFormsUserCredentialsProvider()
        val userKey = userCredentials.userInfo.id.toString()
        model.search(userKey, query)
    }

    override fun closeSearchView() {
        loadData(null)
    }

    override fun onQueryTextSubmit(queryString: String) {
        loadData(queryString)
    }

    /**
     * The list is reloaded only when the text becomes empty, while non-empty text waits for a
     * submit.
     */
    override fun onQueryTextChange(newText: String) {
        if (newText.isEmpty()) {
            loadData(null)
        }
    }

    override fun onItemClicked(form: InboxForm, position: Int) {
        val context = context
        if (context != null) {
            // The last argument is false for every form opened from this tab.
            startActivity(LineralFormForTemplateActivity.intentFor(context, form.id, form.name, false))
        }
    }

    override fun onMenuClicked(form: InboxForm, position: Int) {
        showFormBottomSheetDialog(form)
    }

    private fun initSwipeToRefresh() {
        val swipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab)
        swipeRefresh.setOnRefreshListener { model.refresh() }
        // Pull-to-refresh can start only when the list cannot scroll further up, that is when its
        // first item is fully at the top.
        swipeRefresh.setOnChildScrollUpCallback { _, _ -> requireView().findViewById<RecyclerView>(R.id.recycler_view_tab).canScrollVertically(-1) }
    }

    private fun showFormBottomSheetDialog(form: InboxForm) {
        // No sheet is shown when the fragment is detached from its context.
        val hostContext = this.context ?: return
        val dialog = BottomSheetDialog(hostContext)
        val sheetView = LayoutInflater.from(hostContext).inflate(R.layout.inbox_form_bottom_sheet_dialog, null)
        sheetView.findViewById<View>(R.id.inbox_form_reports).setOnClickListener {
            val userCredentials = NorranexFormsUserCredentialsProvider()
            val userInfo = userCredentials.userInfo
            val userKey = userInfo.id.toString()

            hostContext.startActivity(
                InboxReportsByFormActivity.intentFor(hostContext, form.id, form.name, form.ownerId, userKey)
            )
            dialog.dismiss()
        }

        sheetView.findViewById<View>(R.id.inbox_form_unsubscribe).setOnClickListener {
            unsubscribe(form)
            dialog.dismiss()
        }
        sheetView.findViewById<TextView>(R.id.form_name).text = form.name
        dialog.setContentView(sheetView)
        // In landscape, the sheet's collapsed height is set to half the screen height so that more
        // of the sheet shows at first.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheetBehavior.peekHeight = ViewUtils.getScreenHeight(this.activity) / 2
        }
        dialog.show()
    }

    /**
     * Sends a revoke request for the form's invitation to the processor endpoint on the io
     * scheduler, while a blocking progress dialog is shown. On success the list is refreshed, so
     * the revoked form drops out; on failure the error is shown.
     */
    fun unsubscribe(form: InboxForm) {
        val requestBuilder = RevokeInvitationRequest.Builder()
        requestBuilder.apiEndpoint = NorranexApplication.getInstance().processorUrl
        requestBuilder.invitationId = form.invitationKey
        val request = requestBuilder.build()
        val progressDialog = ProgressDialog.show(
            context,
            null,
            context?.getString(R.string.please_wait)
        )
        // The subscription is added to the inherited compositeDisposable. If it is disposed before
        // finishing, doOnDispose still dismisses the progress dialog.
        compositeDisposable.add(NorranexApiClient.getInstance().execute(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { progressDialog.dismiss() }
            .subscribe({ response: StandardResponse? ->
                progressDialog.dismiss()
                model.refresh()
            }
            ) { error ->
                progressDialog.dismiss()
                showError(error)
            }
        )
    }

    /**
     * Shows the throwable's message in a plain alert, and does nothing when the fragment has no
     * context.
     */
    fun showError(error: Throwable) {
        context?.let {
            val alertDialog = AlertDialog.Builder(it).setMessage(error.message).create()
            alertDialog.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
