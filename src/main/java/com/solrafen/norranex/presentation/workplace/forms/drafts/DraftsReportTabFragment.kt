/*
 * Lists the user's draft reports in a paged, sortable, searchable list and lets the user edit,
 * copy, rename or delete each one. onViewCreated restores the sort type and query, builds the
 * adapter and header decoration, observes the view model's paged result and starts the first
 * search. Search callbacks and the sort dialog push changes into the view model, which re-emits
 * the list. The sort type is also handed to the adapter and read live by the header callback.
 * Copy, rename and delete run through the repository on an IO thread, report success with a
 * snackbar and report failures with an alert dialog.
 */
package com.solrafen.norranex.presentation.workplace.forms.drafts

import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.norranex.forms.R
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.DraftReport
import com.solrafen.norranex.datalayer.repository.draftsreport.DraftsReportRepository
import com.solrafen.norranex.presentation.forms.FormForDraftsReportActivity
import com.solrafen.norranex.presentation.util.DateFormatter
import com.solrafen.norranex.presentation.util.showSnackBar
import com.solrafen.norranex.presentation.util.extension.ItemOffsetDecoration
import com.solrafen.norranex.presentation.util.extension.RecyclerHeadersDecoration
import com.solrafen.norranex.presentation.workplace.ViewModelUtil
import com.solrafen.norranex.presentation.workplace.forms.BaseTabFormsFragment
import com.solrafen.norranex.utils.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Receives row taps and row menu taps from the adapter through OnItemListener: a row tap opens the
 * draft for editing, and a menu tap opens the action sheet.
 */
class DraftsReportTabFragment : BaseTabFormsFragment(),
        DraftsReportAdapter.OnItemListener {

    /**
     * Built on first use with a factory around a view model that reads the app database; NONE
     * thread safety means no locking, so first access is expected on the main thread.
     */
    private val model: DraftsReportViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this, ViewModelUtil.createFor(
                DraftsReportViewModel(NorranexFormsDb.get(requireContext().applicationContext))
        )).get(DraftsReportViewModel::class.java)
    }

    private lateinit var draftsAdapter: DraftsReportAdapter

    /**
     * Current search text, null when no search is active; it is saved and restored across
     * recreation.
     */
    private var queryStr: String? = null

    /**
     * Current order, FORM_NAME by default; sortTypeChanged keeps it in step with the view model
     * and the adapter.
     */
    private var sortType: DraftSortType = DraftSortType.FORM_NAME

    private val draftsReportRepository: DraftsReportRepository by lazy(LazyThreadSafetyMode.NONE) {
        DraftsReportRepository.get(context!!)
    }

    companion object {
        private const val QUERY_KEY = "query_key"
        private const val SORT_TYPE_KEY = "sort_type_key"
    }

    /**
     * Both values are stored as Serializable; the query is a String, so onViewCreated can read it
     * back with getString.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(SORT_TYPE_KEY, sortType)
        outState.putSerializable(QUERY_KEY, queryStr)
    }

    /**
     * Only the sort action is handled here; returning false lets other handlers process any other
     * item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_sort) {
            openSortDialog(sortType)
            true
        } else {
            false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Copies on the IO scheduler and reports back on the main thread; the disposable joins
     * compositeDisposable so this subscription is tracked with the others.
     */
    private fun copy(report: DraftReport) {
        compositeDisposable.add(draftsReportRepository.copy(report.id!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { view!!.showSnackBar(R.string.report_copied_successfully, Snackbar.LENGTH_LONG) },
                        this::showError
                )
        )
    }

    /**
     * Does nothing when the draft has no id; otherwise the id is converted to Long for the
     * repository call.
     */
    private fun rename(report: DraftReport, newName: String) {
        report.id?.let { id ->
            compositeDisposable.add(draftsReportRepository.rename(id.toLong(), newName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { view!!.showSnackBar(R.string.report_renamed_successfully, Snackbar.LENGTH_LONG) },
                            this::showError
                    )
            )
        }
    }

    /**
     * Deletion receives the whole report rather than its id, and it runs only after the user
     * confirms in showDeleteConfirmation.
     */
    private fun delete(report: DraftReport) {
        compositeDisposable.add(draftsReportRepository.delete(report)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                        view!!.showSnackBar(R.string.report_deleted_successfully, Snackbar.LENGTH_LONG)
                    },
                    this::showError
                )
        )
    }

    /**
     * Shows the throwable's message in a plain alert; when the fragment has no context, the error
     * is dropped silently.
     */
    private fun showError(e: Throwable) {
        context?.let { context ->
            AlertDialog.Builder(context)
                    .setMessage(e.message)
                    .create()
                    .show()
        }
    }

    /**
     * Opens the form screen for this draft, passing both its form id and its draft id.
     */
    private fun edit(report: DraftReport) {
        startActivity(FormForDraftsReportActivity.intentFor(
                context!!, report.formId.toLong(), report.id!!)
        )
    }

    /**
     * Returning early on an unchanged type avoids reloading the list when the user picks the order
     * already in effect. The field is set before the adapter redraws, because the header callback
     * reads this.sortType directly.
     */
    private fun sortTypeChanged(sortType: DraftSortType) {
        if (sortType == this.sortType) return

        this.sortType = sortType
        model.updateSort(sortType)
        draftsAdapter.setSortType(sortType)
    }

    /**
     * The type argument decides which check mark is made visible, so the sheet reflects the
     * current order.
     */
    private fun openSortDialog(type: DraftSortType) {
        val dialog = BottomSheetDialog(context!!)

        val sheetView = LayoutInflater.from(context).inflate(R.layout.draft_sort_bottom_sheet_dialog, null)
        // One listener serves both rows: a click on sort_by_date selects DATE, and any other id,
        // here sort_by_name, selects FORM_NAME. The sheet then closes.
        val sharedListener = View.OnClickListener {
            sortTypeChanged(when (it.id) {
                R.id.sort_by_date -> DraftSortType.DATE
                else -> DraftSortType.FORM_NAME
            })

            dialog.dismiss()
        }
        sheetView.findViewById<View>(when (type) {
            DraftSortType.DATE -> R.id.sort_by_date_check
            else -> R.id.sort_by_name_check
        }).visibility = View.VISIBLE
        sheetView.findViewById<View>(R.id.sort_by_name).setOnClickListener(sharedListener)
        sheetView.findViewById<View>(R.id.sort_by_date).setOnClickListener(sharedListener)
        dialog.setContentView(sheetView)
        // In landscape the sheet's peek height is set to half the screen height, for example 540
        // px on a screen 1080 px tall.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val behavior = BottomSheetBehavior.from<View>(
                    dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout)
            behavior.peekHeight = ViewUtils.getScreenHeight(activity) / 2
        }
        dialog.show()
    }

    /**
     * Each action closes the sheet after starting its work; rename and delete open a further
     * dialog instead of acting at once.
     */
    private fun showFormBottomSheetDialog(report: DraftReport, position: Int) {
        context?.let { context ->
            val dialog = BottomSheetDialog(context)

            val sheetView = LayoutInflater.from(context).inflate(R.layout.draft_bottom_sheet_dialog, null)

            sheetView.findViewById<View>(R.id.draft_edit).setOnClickListener {
                edit(report)
                dialog.dismiss()
            }
            sheetView.findViewById<View>(R.id.draft_copy).setOnClickListener {
                copy(report)
                dialog.dismiss()
            }
            sheetView.findViewById<View>(R.id.draft_rename).setOnClickListener {
                showRenameDialog(report)
                dialog.dismiss()
            }
            sheetView.findViewById<View>(R.id.draft_delete).setOnClickListener {
                showDeleteConfirmation(report)
                dialog.dismiss()
            }
            sheetView.findViewById<TextView>(R.id.draft_name).text = "${report.formName} Draft"
            dialog.setContentView(sheetView)
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val behavior = BottomSheetBehavior.from<View>(
                        dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout)
                behavior.peekHeight = ViewUtils.getScreenHeight(activity) / 2
            }
            dialog.show()
        }
    }

    /**
     * The view is inflated before the context check, but the dialog is built only when a context
     * exists, so every later use of renameDialog is null-safe.
     */
    private fun showRenameDialog(report: DraftReport) {
        val view = LayoutInflater.from(context).inflate(R.layout.rename_dialog, null)
        val editText: EditText = view.findViewById(R.id.rename_dialog_edit_text)
        editText.setText(report.name)
        val renameDialog = context?.let { context ->
            AlertDialog.Builder(context)
                    .setView(view)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_ok) { dialogInterface, _ ->
                        val nameEditText = (dialogInterface as AlertDialog)
                                .findViewById<EditText>(R.id.rename_dialog_edit_text)
                        // The stored name is trimmed, and the OK button check below also ignores
                        // surrounding whitespace.
                        rename(report, nameEditText?.text.toString().trim())
                    }
                    .setTitle(R.string.title_rename_draft)
                    .create()
        }
        // The OK button is only enabled while the entered name is not blank
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on each edit made after the listener is attached; the setText above happens
            // before that, so it does not toggle the button.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    renameDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = s.isNotBlank()
                }
            }

        })

        renameDialog?.show()
    }

    /**
     * Nothing is deleted unless the user presses OK; cancel only closes the dialog.
     */
    private fun showDeleteConfirmation(report: DraftReport) {
        context?.let { context ->
            AlertDialog.Builder(context)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_ok) { _, _ ->
                        delete(report)
                    }
                    .setTitle(R.string.title_delete_report)
                    .setMessage(R.string.delete_draft_confirmation_message)
                    .create()
                    .show()
        }
    }

    /**
     * Typing alone does not filter. Only clearing the field to empty drops the query and reloads
     * the unfiltered list, while non-empty text waits for submit.
     */
    override fun onQueryTextChange(newText: String) {
        if (newText.isEmpty()) {
            queryStr = null
            model.updateQuery(queryStr)
        }
    }

    /**
     * The submitted text becomes the active query and is kept for saving state.
     */
    override fun onQueryTextSubmit(queryString: String) {
        queryStr = queryString
        model.updateQuery(queryStr)
    }

    /**
     * Closing search always clears the filter, even if the field still held text.
     */
    override fun closeSearchView() {
        queryStr = null
        model.updateQuery(queryStr)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // State is restored before the adapter is built, so the adapter starts with the saved sort
        // type; a missing value falls back to FORM_NAME.
        savedInstanceState?.apply {
            sortType = getSerializable(SORT_TYPE_KEY) as DraftSortType?
                    ?: DraftSortType.FORM_NAME
            queryStr = getString(QUERY_KEY)
        }
        // Headers from the adapter show date and time, while the header decoration below gets a
        // date-only formatter.
        val headerDateFormatter = DateFormatter("MM/dd/yy, hh:mm a")
        val layoutInflater = LayoutInflater.from(context)
        draftsAdapter = DraftsReportAdapter(layoutInflater,
                this,
                headerDateFormatter,
                sortType)
        requireView().findViewById<RecyclerView>(R.id.recycler_view_tab).apply {
            // Fixed size lets the RecyclerView skip relayout when only item content changes, and
            // clipToPadding false lets rows scroll under the padding.
            setHasFixedSize(true)
            clipToPadding = false
            layoutManager = LinearLayoutManager(context)

            val hOffset = resources.getDimensionPixelSize(R.dimen.item_list_horizontal_offset)
            val vOffset = resources.getDimensionPixelSize(R.dimen.item_list_vertical_offset)
            addItemDecoration(ItemOffsetDecoration(hOffset, vOffset))

            // The decoration asks this callback for the draft at each position and for the sort
            // type. The sort type is read from the field on every call, so it follows sort changes
            // without the decoration being rebuilt.
            val callback = object : DraftHeaderCallback(layoutInflater, DateFormatter("dd/MM/yy")) {
                override fun getDraft(position: Int): DraftReport? = draftsAdapter.getDraft(position)
                override fun getSortType(): DraftSortType = this@DraftsReportTabFragment.sortType
            }

            addItemDecoration(RecyclerHeadersDecoration(callback))

            adapter = draftsAdapter
        }

        // Bound to the view lifecycle, so the observer stops when the view is destroyed. A null or
        // empty list, such as a search with no matches, shows the empty view with the empty-result
        // text; otherwise the empty view is hidden. The list is submitted in both cases, which
        // clears the adapter when nothing came back.
        model.repoResult.observe(viewLifecycleOwner, Observer { list: PagedList<DraftReport>? ->
            if (list != null && list.size != 0) {
                view.findViewById<LinearLayout>(R.id.empty_view_tab).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.empty_text_tab)
                        .setText(R.string.empty_result)
                view.findViewById<LinearLayout>(R.id.empty_view_tab).visibility = View.VISIBLE
            }

            draftsAdapter.submitList(list)
        })

        // Pull-to-refresh and the retry button are turned off for this tab.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab).isEnabled = false
        requireView().findViewById<Button>(R.id.retry_btn_tab).visibility = View.GONE

        // Starts the first load for the current user with the restored query and sort type; later
        // changes go through updateQuery and updateSort.
        model.search(NorranexFormsUserCredentialsProvider().getUserInfo().getUserGuid(), queryStr, sortType)
    }

    override fun getMenuRes(): Int = R.menu.drafts

    override fun onItemClicked(draftReport: DraftReport, position: Int) {
        edit(draftReport)
    }

    override fun onMenuClicked(draftReport: DraftReport, position: Int) {
        showFormBottomSheetDialog(draftReport, position)
    }
}
