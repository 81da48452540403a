/*
 * Shared base for report-list tabs: it wires the search menu, pull-to-refresh, a sort picker,
 * per-report action sheets with rename and delete confirmations, server calls that copy, rename or
 * delete a report, and PDF sharing. Subclasses supply refresh() and onSortTypeUpdated(); the base
 * calls refresh() after each successful server call, and calls onSortTypeUpdated() only when the
 * picked sort differs from the current one. Each network call runs on the io scheduler and
 * delivers on the main thread behind a modal progress dialog. Every subscription goes into one
 * CompositeDisposable that is cleared in onDestroy. sortType is restored in onViewCreated and
 * saved on state save, so it can be read only after onViewCreated.
 */
package com.solrafen.norranex.presentation.workplace.reports

import android.app.ProgressDialog
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.widget.ContentLoadingProgressBar
import androidx.cursoradapter.widget.CursorAdapter
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.norranex.forms.R
import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.datalayer.NetworkState
import com.solrafen.norranex.datalayer.Status
import com.solrafen.norranex.datalayer.remote.requests.CopyReportRequest
import com.solrafen.norranex.datalayer.remote.requests.DeleteReportRequest
import com.solrafen.norranex.datalayer.remote.requests.RenameReportRequest
import com.solrafen.norranex.network.FileDownloader
import com.solrafen.norranex.network.NorranexApiClient
import com.solrafen.norranex.presentation.util.SearchSuggestionAdapter
import com.solrafen.norranex.presentation.util.SearchableFragment
import com.solrafen.norranex.presentation.util.SimpleSearchSuggestionsProvider
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.presentation.util.showSnackBar
import com.solrafen.norranex.storage.InternalStorageProvider
import com.solrafen.norranex.utils.FileUtils
import com.solrafen.norranex.utils.ViewUtils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * T is the report item type handed to the OnItemReportListener callbacks that subclasses
 * implement.
 */
abstract class BaseTabReportsFragment<T> : SearchableFragment(), OnItemReportListener<T> {

    /**
     * Lateinit: it is first assigned in onViewCreated, so reading it earlier (for example from the
     * sort menu) throws UninitializedPropertyAccessException. Outside subclasses it changes only
     * through sortTypeChanged.
     */
    lateinit var sortType: ReportSortType
        protected set
    /**
     * Holds every in-flight copy, rename, delete and share subscription, so clearing it cancels
     * them all and, through each chain's doOnDispose, dismisses their progress dialogs.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun getQuery(): String = ""

    override fun getAuthority(): String = SimpleSearchSuggestionsProvider.AUTHORITY

    override fun getMode(): Int = SimpleSearchSuggestionsProvider.MODE

    override fun getMenuRes(): Int = R.menu.reports

    /**
     * context!! throws if the fragment is not attached when the search view asks for its adapter.
     */
    override fun getSuggestionAdapter(): CursorAdapter {
        return SearchSuggestionAdapter(context!!, null, 0)
    }

    /**
     * Must be called after the view exists, since requireView() throws before onCreateView returns
     * or after onDestroyView.
     */
    fun initSwipeToRefresh() {
        val swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_tab) as SwipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener { this.refresh() }
        // Returning true while the list can still scroll upward hands the gesture to the list, so
        // a pull only starts a refresh when the list is at its top.
        swipeRefreshLayout.setOnChildScrollUpCallback { _, _ ->
            val recyclerView = requireView().findViewById(R.id.recycler_view_tab) as RecyclerView
            recyclerView.canScrollVertically(-1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Without this the fragment would not receive onOptionsItemSelected for the sort action in
        // R.menu.reports.
        setHasOptionsMenu(true)
        
        return inflater.inflate(R.layout.fragment_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // On first creation, or when the key is missing, the sort falls back to FORM_NAME; the key
        // must match the one written in onSaveInstanceState.
        sortType = savedInstanceState?.getSerializable("key_sort_type") as ReportSortType? ?: ReportSortType.FORM_NAME
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("key_sort_type", sortType)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes the pending requests but leaves the container usable, unlike dispose().
        compositeDisposable.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the sort action is consumed; returning false for other items leaves them to other
        // handlers.
        return if (item.itemId == R.id.action_sort) {
            openSortDialog(sortType)
            true
        } else {
            false
        }
    }

    protected abstract fun refresh()
    abstract fun onSortTypeUpdated(type: ReportSortType)

    /**
     * Maps each NetworkState onto the tab's views. Example: a pull-to-refresh sets isRefreshing,
     * then RUNNING keeps the swipe spinner and hides the progress bar; SUCCESS stops the spinner,
     * shows the list and hides the empty view. A first load with RUNNING and no pull shows the
     * progress bar instead. FAILED shows the empty view with the state's message, and EMPTY shows
     * it with R.string.empty_result. A null state hides the list, the empty view and both
     * indicators.
     */
    fun getNetworkStateObserver(): Observer<NetworkState?> {
        return Observer { networkState ->
            val progressBar = requireView().findViewById(R.id.content_progress_tab) as ContentLoadingProgressBar
            val swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_tab) as SwipeRefreshLayout
            progressBar.setVisbility(!swipeRefreshLayout.isRefreshing && networkState?.status == Status.RUNNING)

            // The swipe spinner can only be switched off here, never on, so it runs only while a
            // user-started refresh is still RUNNING.
            swipeRefreshLayout.isRefreshing = swipeRefreshLayout.isRefreshing && networkState?.status == Status.RUNNING

            val emptyView = requireView().findViewById(R.id.empty_view_tab) as LinearLayout
            emptyView.setVisbility(networkState?.status == Status.FAILED || networkState?.status == Status.EMPTY)
            val emptyTextView = requireView().findViewById(R.id.empty_text_tab) as TextView
            when (networkState?.status) {
                Status.FAILED -> emptyTextView.text =  networkState?.msg
                Status.EMPTY -> emptyTextView.setText(R.string.empty_result)
                else -> emptyTextView.text = ""
            }

            val recyclerView = requireView().findViewById(R.id.recycler_view_tab) as RecyclerView
            recyclerView.setVisbility(networkState?.status == Status.SUCCESS)
        }
    }

    private fun getLocalPath(pdfUrl: String): Single<File> {
        return Single.create<File> { emitter ->
            val file: File=if (pdfUrl.startsWith("file://")) {
                File(Uri.parse(pdfUrl).path)
            } else {
                val cachedFile = InternalStorageProvider.getInstance().getAppStorage().reports()
                        .newCachedFile(pdfUrl, 2)!!

                if (!cachedFile.exists()) {
                    FileDownloader.download(pdfUrl,cachedFile)
                }
                cachedFile
            }
            // Skips delivery when the subscriber has already disposed, for example after onDestroy
            // cleared the container.
            if (!emitter.isDisposed) {
                emitter.onSuccess(file)
            }
        }
    }

    /**
     * Bottom sheet for choosing the sort order, with the current choice marked by a check view.
     */
    private fun openSortDialog(type: ReportSortType) {
        val dialog = BottomSheetDialog(context!!)
        val contentView = LayoutInflater.from(context).inflate(R.layout.my_reports_sort_bottom_sheet_dialog, null)

        val listener = View.OnClickListener { view ->
            val sort = if (view.id == R.id.sort_by_date) ReportSortType.DATE else ReportSortType.FORM_NAME
            sortTypeChanged(sort)
            dialog.dismiss()
        }

        // Every type other than DATE marks the name row.
        val checkRes = when (type) {
            ReportSortType.DATE -> R.id.sort_by_date_check
            else -> R.id.sort_by_name_check
        }

        contentView.findViewById<View>(checkRes).visibility = View.VISIBLE

        contentView.findViewById<View>(R.id.sort_by_name).setOnClickListener(listener)
        contentView.findViewById<View>(R.id.sort_by_date).setOnClickListener(listener)

        dialog.setContentView(contentView)

        // In landscape the sheet's peek height is set to half the screen height, for example 360
        // px on a 720 px tall screen.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val bottomSheetInternal = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
            BottomSheetBehavior.from(bottomSheetInternal!!)
                    .peekHeight = ViewUtils.getScreenHeight(activity).div(2)
        }

        dialog.show()
    }

    /**
     * Does nothing when the fragment is detached. Edit, copy and share call the listener at once;
     * rename and delete first open a confirmation dialog, which then calls the listener. Every
     * action dismisses the sheet.
     */
    protected fun showReportBottomSheetDialog(name: String?, listener: OnBottomSheetDialogClickListener) {
        context?.let {
            val dialog = BottomSheetDialog(it)
            val contentView = LayoutInflater.from(context).inflate(R.layout.report_bottom_sheet_dialog, null)
            (contentView.findViewById<View>(R.id.report_name) as TextView).text = name
            contentView.findViewById<View>(R.id.report_edit).setOnClickListener {
                listener.onEditClicked()
                dialog.dismiss()
            }
            contentView.findViewById<View>(R.id.report_rename).setOnClickListener {
                showRenameDialog(name, listener)
                dialog.dismiss()
            }

            contentView.findViewById<View>(R.id.report_copy).setOnClickListener {
                listener.onCopyClicked()
                dialog.dismiss()
            }

            contentView.findViewById<View>(R.id.report_share).setOnClickListener {
                listener.onShareClicked()
                dialog.dismiss()
            }

            contentView.findViewById<View>(R.id.report_delete).setOnClickListener {
                showDeleteDialog(name, listener)
                dialog.dismiss()
            }

            dialog.setContentView(contentView)

            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val bottomSheetInternal = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
                BottomSheetBehavior.from(bottomSheetInternal!!)
                        .peekHeight = ViewUtils.getScreenHeight(activity).div(2)
            }

            dialog.show()
        }
    }

    /**
     * The field is prefilled with the current name, and the confirmed text is trimmed, so "  Q3
     * report " is passed on as "Q3 report". dialog is declared before the builder so the
     * TextWatcher below can reach its positive button; when the context is null it stays null and
     * nothing is shown.
     */
    private fun showRenameDialog(name: String?, listener: OnBottomSheetDialogClickListener) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.rename_dialog, null)
        var dialog: AlertDialog? = null
        val editText = contentView.findViewById<EditText>(R.id.rename_dialog_edit_text)
        editText.setText(name)

        context?.let {
            dialog = AlertDialog.Builder(it)
                    .setView(contentView)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_ok) { dialog, _ ->
                        val newName = (dialog as AlertDialog).findViewById<EditText>(R.id.rename_dialog_edit_text)?.text.toString().trim()
                        listener.onRenameClicked(newName)
                    }
                    .setTitle(R.string.title_rename_report)
                    .create()
        }
        // The OK button stays enabled only while a non-blank name is entered, as it is trimmed
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //empty
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    val button = dialog?.getButton(AlertDialog.BUTTON_POSITIVE)
                    button?.isEnabled = s.isNotBlank()
                }
            }

            override fun afterTextChanged(s: Editable?) {
                //empty
            }
        })

        // The button exists only after show(), so the TextWatcher can toggle it only for edits
        // made once the dialog is on screen.
        dialog?.show()
    }

    /**
     * Sends a copy request to the processor endpoint behind a progress dialog; on success the list
     * reloads through refresh(), and on failure the error message is shown in an alert.
     */
    fun copyReport(reportId: String?, userId: String?, appDbId: Long?) {
        val request = CopyReportRequest.Builder().apply {
                    this.apiEndpoint = NorranexApplication.getInstance().getProcessorUrl()
                    this.reportId = reportId
                    this.userId = userId
                    this.appDbId = appDbId
                }.build()

        val progressDialog = ProgressDialog.show(context, null, context?.getString(R.string.please_wait))
        compositeDisposable.add(NorranexApiClient.getInstance()
                .execute(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { progressDialog.dismiss() }
                .subscribe({
                    progressDialog.dismiss()
                    // Reloading lets the new copy appear in the list.
                    refresh()
                }, {
                    progressDialog.dismiss()
                    showError(it)
                }))
    }

    /**
     * Same flow as copyReport, but note the parameter order: newName, reportId, appDbId, userId.
     */
    fun renameReport(newName: String, reportId: String?, appDbId: Long?, userId: String?) {
        val request = RenameReportRequest.Builder().apply {
                    this.apiEndpoint = NorranexApplication.getInstance().getProcessorUrl()
                    this.reportId = reportId
                    this.reportName = newName
                    this.appDbId = appDbId
                    this.userId = userId
                }.build()

        val progressDialog = ProgressDialog.show(context, null, context?.getString(R.string.please_wait))
        compositeDisposable.add(NorranexApiClient.getInstance()
                .execute(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { progressDialog.dismiss() }
                .subscribe({
                    progressDialog.dismiss()
                    refresh()
                }, {
                    progressDialog.dismiss()
                    showError(it)
                }))
    }

    /**
     * Asks for confirmation, with the report name appended to the title after a space; only OK
     * calls onDeleteClicked, while Cancel just closes the dialog.
     */
    private fun showDeleteDialog(name: String?, listener: OnBottomSheetDialogClickListener) {
        context?.let {
            AlertDialog.Builder(it)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_ok) { _, _ ->
                    listener.onDeleteClicked()
                }.setTitle(resources.getString(R.string.title_delete_report) + " " + name)
                .setMessage(R.string.delete_report_confirmation_message)
                .create().show()
        }
    }

    /**
     * Unlike copy and rename, the user is identified by the GUID from the credentials provider,
     * and no appDbId is sent.
     */
    fun deleteReport(reportId: String?) {
        val request = DeleteReportRequest.Builder().apply {
                    this.apiEndpoint = NorranexApplication.getInstance().getProcessorUrl()
                    this.reportId = reportId
                    this.userGUID = NorranexFormsUserCredentialsProvider().getUserInfo().userGuid
                }.build()

        val progressDialog = ProgressDialog.show(context, null, context?.getString(R.string.please_wait))
        compositeDisposable.add(NorranexApiClient.getInstance()
                .execute(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { progressDialog.dismiss() }
                .subscribe({
                    progressDialog.dismiss()
                    refresh()
                }, {
                    progressDialog.dismiss()
                    showError(it)
                }))
    }

    /**
     * Shows only the throwable's message in a plain alert, and nothing at all when the fragment is
     * detached.
     */
    internal fun showError(e: Throwable) {
        context?.let {
            AlertDialog.Builder(it)
                    .setMessage(e.message)
                    .create().show()
        }
    }

    private fun sortTypeChanged(type: ReportSortType) {
        // Picking the order already in use is ignored, so subclasses do not reload for no change.
        if (type == sortType) {
            return
        }
        sortType = type
        onSortTypeUpdated(sortType)
    }

    /**
     * Resolves the URL to a local PDF on the io scheduler, then on the main thread builds an
     * ACTION_SEND intent with the PDF MIME type. Before launching a chooser it hands the file and
     * intent to the FileUtils helpers. Failures close the progress dialog and show an alert.
     */
    fun sharePdfReport(url: String) {
        val progressDialog = ProgressDialog.show(context, null, context?.getString(R.string.please_wait))
        progressDialog.show()
        compositeDisposable.add(getLocalPath(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { progressDialog.dismiss() }
                .subscribe({ file ->
                    progressDialog.dismiss()
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "application/pdf"

                    // requireContext() throws if the fragment detached while the file was
                    // resolving.
                    val fileUri = FileUtils.convertUriForFileProvider(requireContext(), file)
                    share.putExtra(Intent.EXTRA_STREAM, fileUri)
                    FileUtils.grantUriPermissionForFileProvider(requireContext(), fileUri, share)
                    context?.startActivity(Intent.createChooser(share, "Share with"))
                }, {
                    progressDialog.dismiss()
                    showError(it)
                }))
    }

    /**
     * Long snackbar shown on the content_view container, which must be present in the inflated
     * layout.
     */
    fun showEmptyMessage() {
        (requireView().findViewById(R.id.content_view) as FrameLayout).showSnackBar(R.string.report_empty_message, Snackbar.LENGTH_LONG)
    }
}
