/*
 * Shows the user's reports as a sectioned list tab. On view creation it reads the owner id and an
 * optional form filter from the arguments, wires an adapter with spacing and group-header
 * decorations, and then asks the view model to load. The adapter is fed by the view model's
 * `reports` LiveData, and search, sort, refresh and retry requests go back to the model. Item taps
 * open a report's first PDF file, and the item menu hands share, copy, rename, edit and delete to
 * base-class helpers.
 */
package com.solrafen.norranex.presentation.workplace.reports.my

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norranex.R.id
import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.entities.ReportFileType
import com.solrafen.norranex.datalayer.local.entities.Report
import com.solrafen.norranex.datalayer.repository.report.my.ReportRepository
import com.solrafen.norranex.presentation.forms.FormForReportActivity
import com.solrafen.norranex.presentation.pdf.PDFViewActivity
import com.solrafen.norranex.presentation.util.DateFormatter
import com.solrafen.norranex.presentation.util.extension.ItemOffsetDecoration
import com.solrafen.norranex.presentation.util.extension.RecyclerHeadersDecoration
import com.solrafen.norranex.presentation.workplace.ViewModelUtil
import com.solrafen.norranex.presentation.workplace.reports.BaseTabReportsFragment
import com.solrafen.norranex.presentation.workplace.reports.OnBottomSheetDialogClickListener
import com.solrafen.norranex.presentation.workplace.reports.ReportHeaderCallback
import com.solrafen.norranex.presentation.workplace.reports.ReportSortType

class MyReportsTabFragment : BaseTabReportsFragment<Report>() {

    companion object {
        /**
         * Null arguments are left out of the bundle, so `onViewCreated` falls back to its default
         * of -1 and reads a missing form id as no filter.
         */
        fun newInstance(appOwnerId: String?, formId: Long? = null, fromUserId: String? = null): MyReportsTabFragment {
            val myReportsTabFragment = MyReportsTabFragment()
            val arguments = Bundle().apply {
                putString("key_app_owner_id", appOwnerId)
                formId?.let { putLong("key_form_id", formId) }
                fromUserId?.let { putString("key_from_user_id", fromUserId) }
            }
            myReportsTabFragment.arguments = arguments
            return myReportsTabFragment
        }
    }

    private lateinit var appOwnerId: String
    private var formId: Long? = null

    /**
     * Built on first access, with no locking, so the fragment must be attached: `context!!` throws
     * otherwise.
     */
    private val model: MyReportsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val repository = ReportRepository.get(context!!.applicationContext)
        ViewModelProviders.of(this, ViewModelUtil.createFor(MyReportsViewModel(repository)))
                .get(MyReportsViewModel::class.java)
    }

    lateinit var reportsAdapter: MyReportsAdapter

    override fun closeSearchView() {
        model.search(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemClicked(item: Report, position: Int) {
        // Only the first file typed PDF counts. A null file list, or a report with no PDF file,
        // shows the empty message instead.
        val reportUrl = item.files?.firstOrNull { it.type == ReportFileType.PDF }?.url
        when (reportUrl) {
            null -> showEmptyMessage()
            else -> startActivity(PDFViewActivity.intentFor(context!!, reportUrl, item.name!!))
        }
    }

    override fun onMenuClicked(item: Report, position: Int) {
        showReportBottomSheetDialog(item.name, object : OnBottomSheetDialogClickListener {
            override fun onShareClicked() {
                val reportUrl = item.files?.firstOrNull { it.type == ReportFileType.PDF }?.url
                when (reportUrl) {
                    null -> showEmptyMessage()
                    else -> sharePdfReport(reportUrl)
                }
            }

            override fun onCopyClicked() {
                copyReport(item.id, item.reportOwnerId, item.formId)
            }

            override fun onRenameClicked(newName: String) {
                renameReport(newName, item.id, item.formId, item.reportOwnerId)
            }

            override fun onEditClicked() {
                // Throws if the report has no `formId`, `formName` or `name`.
                startActivity(FormForReportActivity.intentFor(context!!, item.formId!!, item.formName!!, item.id, item.name!!))
            }

            override fun onDeleteClicked() {
                deleteReport(item.id)
            }
        })
    }

    override fun onQueryTextSubmit(queryString: String) {
        model.search(queryString)
    }

    override fun onQueryTextChange(newText: String) {
        // Only a cleared query resets the search. Non-empty edits wait for submit.
        if (newText.isEmpty()) model.search(null)
    }

    override fun onSortTypeUpdated(type: ReportSortType) {
        // The model and the adapter both get the inherited `sortType`, so the list order and the
        // header grouping stay in step.
        model.sort(sortType)
        reportsAdapter.sortType = sortType
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // A missing key yields -1, which `takeIf` turns into null. A stored 42 stays 42.
            formId = it.getLong("key_form_id", -1).takeIf { id -> id >= 0 }
            // This must be assigned before the adapter is built below. If there are no arguments,
            // the later read of the lateinit throws.
            appOwnerId = it.getString("key_app_owner_id")!!
        }
        val dateFormat = DateFormatter("MM/dd/yy, hh:mm a")
        val layoutInflater = LayoutInflater.from(context)
        // Dates shown in rows use 12-hour time with AM/PM, while section headers use the date
        // only.
        reportsAdapter = MyReportsAdapter(layoutInflater, this, sortType, dateFormat, appOwnerId)
        val recyclerView: RecyclerView = requireView().findViewById(R.id.recycler_view_tab)
        recyclerView.apply {
            setHasFixedSize(true)
            setClipToPadding(false)
            layoutManager = LinearLayoutManager(context)
            val horizontalSpacing = resources.getDimensionPixelSize(R.dimen.item_list_horizontal_offset)
            val verticalSpacing = resources.getDimensionPixelSize(R.dimen.item_list_vertical_offset)
            addItemDecoration(ItemOffsetDecoration(horizontalSpacing, verticalSpacing))
            val dateHeaderFormat = DateFormatter("MM/dd/yy")
            val headerCallback = object : ReportHeaderCallback(layoutInflater) {
                // The header is derived from the current sort. For example, DATE gives the item's
                // day as MM/dd/yy, while USER and FORM_NAME give the owner or form name. A missing
                // item or field yields null.
                override fun getHeaderText(position: Int): String? {
                    val item = reportsAdapter.getReport(position) ?: return null
                    return when (sortType) {
                        ReportSortType.DATE -> item.timeStamp?.let { dateHeaderFormat.toText(it) }
                        ReportSortType.USER -> item.reportOwnerName
                        ReportSortType.FORM_NAME -> item.formName
                    }
                }
            }
            addItemDecoration(RecyclerHeadersDecoration(headerCallback))
            adapter = reportsAdapter
        }
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed.
        model.refreshState.observe(viewLifecycleOwner, getNetworkStateObserver())
        initSwipeToRefresh()
        requireView().findViewById<Button>(R.id.retry_btn_tab).setOnClickListener {
            model.retry()
        }
        model.reports.observe(viewLifecycleOwner) { reports ->
            reportsAdapter.submitList(reports)
        }
        // The load starts only after the observers are registered, so the first results and states
        // reach the list and the state observer.
        model.loadAll(appOwnerId, sortType, formId)
    }

    override fun refresh() {
        model.refresh()
    }

}
