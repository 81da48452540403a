/*
 * Shows a tab of inbox reports whose rows come from a view model backed by the inbox report
 * repository. onViewCreated builds the adapter, list decorations and observers, then starts
 * loading with filters read from the arguments that newInstance wrote. Sorting, searching,
 * refreshing and retrying are passed to the model, and the adapter receives each list the model
 * publishes. Row clicks open the report's PDF, and the row menu edits, copies, renames, deletes or
 * shares the report through helpers in the base class.
 */
package com.solrafen.norranex.presentation.workplace.reports.inbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norranex.R.id
import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.entities.InboxReport
import com.solrafen.norranex.datalayer.local.entities.ReportFileType
import com.solrafen.norranex.datalayer.repository.report.inbox.InboxReportRepository
import com.solrafen.norranex.presentation.forms.FormForInboxReportActivity
import com.solrafen.norranex.presentation.pdf.PDFViewActivity
import com.solrafen.norranex.presentation.util.DateFormatter
import com.solrafen.norranex.presentation.util.extension.ItemOffsetDecoration
import com.solrafen.norranex.presentation.util.extension.RecyclerHeadersDecoration
import com.solrafen.norranex.presentation.workplace.ViewModelUtil
import com.solrafen.norranex.presentation.workplace.reports.BaseTabReportsFragment
import com.solrafen.norranex.presentation.workplace.reports.OnBottomSheetDialogClickListener
import com.solrafen.norranex.presentation.workplace.reports.ReportHeaderCallback
import com.solrafen.norranex.presentation.workplace.reports.ReportSortType

import kotlin.LazyThreadSafetyMode

class InboxReportsTabFragment : BaseTabReportsFragment<InboxReport>() {

    /**
     * Built on first access, so it needs an attached context; before attachment context!! throws.
     */
    private val model: InboxReportsViewModel by lazy(mode = LazyThreadSafetyMode.NONE) {
        val repository = InboxReportRepository.get(context!!.applicationContext)
        val factory = ViewModelUtil.createFor(InboxReportsViewModel(repository))
        ViewModelProviders.of(this, factory).get(InboxReportsViewModel::class.java)
    }

    /**
     * Set in onViewCreated; any access before that, such as a sort update, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var reportsAdapter: InboxReportsAdapter

    override fun closeSearchView() {
        model.search(null)
    }

    /**
     * Opens the URL of the report's first PDF file, if any; name must be non-null because of
     * item.name!!.
     */
    override fun onItemClicked(item: InboxReport, position: Int) {
        val pdfUrl = item.files?.firstOrNull { it.type == ReportFileType.PDF }?.url
        if (pdfUrl != null) {
            startActivity(PDFViewActivity.intentFor(context!!, pdfUrl, item.name!!))
        } else showEmptyMessage()
    }

    override fun onQueryTextChange(newText: String) {
        // Only a cleared query resets the search; non-empty text waits until it is submitted.
        if (newText.isEmpty()) {
            model.search(null)
        }
    }

    override fun onMenuClicked(item: InboxReport, position: Int) {
        showReportBottomSheetDialog(item.name, object : OnBottomSheetDialogClickListener {
            // The form id, form name and report name are all asserted non-null before the intent
            // is built.
            override fun onEditClicked() {
                startActivity(
                    FormForInboxReportActivity.intentFor(
                        context!!,
                        item.formId!!,
                        item.formName!!,
                        item.id,
                        item.name!!
                    )
                )
            }

            override fun onCopyClicked() {
                copyReport(item.id, item.reportOwnerId, item.formId)
            }

            override fun onRenameClicked(newName: String) {
                renameReport(newName, item.id, item.formId, item.reportOwnerId)
            }

            override fun onDeleteClicked() {
                deleteReport(item.id)
            }

            // Uses the same first-PDF lookup as a row click, so a report without a PDF file shares
            // nothing.
            override fun onShareClicked() {
                val pdfUrl = item.files?.firstOrNull { it.type == ReportFileType.PDF }?.url
                if (pdfUrl != null) {
                    sharePdfReport(pdfUrl)
                } else showEmptyMessage()
            }
        })
    }

    override fun onQueryTextSubmit(queryString: String) {
        model.search(queryString)
    }

    override fun refresh() {
        model.refresh()
    }

    /**
     * The inherited sortType is passed to both the model and the adapter, so header text and row
     * order read the same value.
     */
    override fun onSortTypeUpdated(type: ReportSortType) {
        model.sort(sortType)
        reportsAdapter.sortType = sortType
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When arguments or this key are missing, the row menu is shown.
        val showMenu = arguments?.getBoolean("key_menu") ?: true
        val dateFormatter =
            DateFormatter("MM/dd/yy, hh:mm a")

        val inflater = LayoutInflater.from(context)
        reportsAdapter = InboxReportsAdapter(inflater, this, sortType, dateFormatter, showMenu)
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view_tab)
        recyclerView.apply {
            setHasFixedSize(true)
            clipToPadding = false
            layoutManager = LinearLayoutManager(context)
            val itemOffsetHorizontal =
                resources.getDimensionPixelSize(R.dimen.item_list_horizontal_offset)
            val itemOffsetVertical =
                resources.getDimensionPixelSize(R.dimen.item_list_vertical_offset)
            val itemDecoration = ItemOffsetDecoration(
                horizontal = itemOffsetHorizontal,
                vertical = itemOffsetVertical
            )
            addItemDecoration(itemDecoration)
        }
        val dateTimeFormatter =
            DateFormatter("MM/dd/yy")
        // Header text follows the current sort: for DATE a timestamp is formatted as MM/dd/yy, for
        // USER the owner name, for FORM_NAME the form name; an unknown position or a missing field
        // gives null.
        val headerDecor = RecyclerHeadersDecoration(object : ReportHeaderCallback(inflater) {
            override fun getHeaderText(position: Int): String? {
                val data = reportsAdapter.getReport(position)
                return data?.let {
                    when (sortType) {
                        ReportSortType.DATE -> data.timeStamp?.let { dateTimeFormatter.toText(it) }
                        ReportSortType.USER -> data.reportOwnerName
                        ReportSortType.FORM_NAME -> data.formName
                    }
                }
            }
        })
        recyclerView.addItemDecoration(headerDecor)
        recyclerView.adapter = reportsAdapter
        // Observers are bound to the view's lifecycle, so they are dropped when the view is
        // destroyed and added again when it is recreated.
        model.refreshState.observe(viewLifecycleOwner, getNetworkStateObserver())
        initSwipeToRefresh()

        view.findViewById<Button>(R.id.retry_btn_tab).setOnClickListener {
            model.retry()
        }

        model.reports.observe(viewLifecycleOwner) {
            reportsAdapter.submitList(it)
        }

        // Without arguments, load is never called, so the list is only filled by a later refresh
        // or retry handled by the model.
        arguments?.let { bundle ->
            val appOwnerId = bundle.getString("key_app_owner_id")!!
            // A missing or non-positive form id means no form filter
            val formId = bundle.getLong("key_form_id", -1).let { if (it <= 0) null else it }
            val fromUserId = bundle.getString("key_from_user_id")
            model.load(appOwnerId, sortType, formId, fromUserId)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Optional filters are written only when non-null, so onViewCreated finds them missing and
         * reads null. A formId of 0 is still stored, but it is read back as null by the
         * non-positive check; for example, newInstance("a", 0) loads without a form filter.
         */
        fun newInstance(
            appOwnerId: String?,
            formId: Long? = null,
            fromUserId: String? = null,
            showMenu: Boolean = true
        ): InboxReportsTabFragment {
            return InboxReportsTabFragment().apply {
                val args = Bundle().apply {
                    putString("key_app_owner_id", appOwnerId)
                    putBoolean("key_menu", showMenu)
                    formId?.let {
                        putLong("key_form_id", it)
                    }

                    fromUserId?.let {
                        putString("key_from_user_id", it)
                    }
                }

                arguments = args
            }
        }
    }
}
