/*
 * Shows the signed-in user's forms as a paged list in a tab, and handles the actions taken on
 * them. onViewCreated builds the adapter and FormViewModel, connects the list, swipe refresh and
 * retry button to the model, and observes its refresh state, network state and paged forms. It
 * starts an unfiltered search only when the model holds no page yet; the search callbacks from the
 * base class pass a query or null through loadData. The activity's shared speed dial is refilled
 * here, given a scrolling behavior in onResume, and stripped and hidden in onPause. Row menus open
 * a bottom sheet that starts other screens or runs rename, copy or delete on an IO thread,
 * refreshing the model when the call succeeds.
 */
package com.solrafen.norranex.presentation.workplace.forms.my

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView
import com.norranex.R as NorranexR
import com.norranex.forms.R
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.datalayer.Status
import com.solrafen.norranex.datalayer.local.entities.Form
import com.solrafen.norranex.datalayer.repository.forms.my.FormRepository
import com.solrafen.norranex.imageloader.GlideApp
import com.solrafen.norranex.presentation.contacts.ContactsActivity
import com.solrafen.norranex.presentation.forms.linear.LineralFormForTemplateActivity
import com.solrafen.norranex.presentation.invitationsbyform.InvitationsByFormActivity
import com.solrafen.norranex.presentation.recognition.RecognitionActivity
import com.solrafen.norranex.presentation.reportbyform.my.MyReportsByFormActivity
import com.solrafen.norranex.presentation.templates.TemplateActivity
import com.solrafen.norranex.presentation.util.extension.ItemOffsetDecoration
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.presentation.workplace.ViewModelUtil
import com.solrafen.norranex.presentation.workplace.forms.BaseTabFormsFragment
import com.solrafen.norranex.utils.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.form_bottom_sheet_dialog.view.*

import timber.log.Timber

/**
 * Registered as the adapter's row listener and as the speed dial's action listener, so row taps,
 * row menus and speed dial picks all arrive in this class.
 */
class MyFormsTabFragment : BaseTabFormsFragment(), FormsAdapter.OnItemListener,
    SpeedDialView.OnActionSelectedListener {

    /**
     * Both are assigned in onViewCreated; every observer, listener and repository callback reads
     * them, so touching them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: FormsAdapter
    private lateinit var model: FormViewModel

    /**
     * LazyThreadSafetyMode.NONE skips locking, so the first read has to happen on a single thread;
     * here that is the main thread, while the view model is being built in onViewCreated.
     * requireContext throws if the fragment is not attached.
     */
    private val formRepository: FormRepository by lazy(LazyThreadSafetyMode.NONE) {
        FormRepository.get(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        val glideRequests = GlideApp.with(context)
        val inflater = LayoutInflater.from(context)
        adapter = FormsAdapter(inflater, glideRequests, this)

        // The model is scoped to this fragment. If its ViewModelStore already holds a
        // FormViewModel, get returns that one and the instance built on this line goes unused.
        model = ViewModelProviders.of(this, ViewModelUtil.createFor(FormViewModel(formRepository)))
                .get(FormViewModel::class.java)

        //init RV
        val formsRecyclerView: RecyclerView = view.findViewById(NorranexR.id.recycler_view_tab)
        formsRecyclerView.apply {
            layoutManager = LinearLayoutManager(this.context)
            // With clipToPadding off, rows can scroll through the list's padding instead of being
            // cut off at its edge.
            clipToPadding = false
            val offsetHorizontal = resources.getDimensionPixelSize(R.dimen.item_list_horizontal_offset)
            val offsetVertical = resources.getDimensionPixelSize(R.dimen.item_list_vertical_offset)
            addItemDecoration(ItemOffsetDecoration(offsetHorizontal, offsetVertical))
            // The this@ label is needed because, inside apply, a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@MyFormsTabFragment.adapter
        }

        // Turns each refresh state into visibility. During RUNNING started by a pull, the swipe
        // spinner stays and the progress bar stays hidden; during RUNNING from any other source,
        // the progress bar shows. A null state makes every comparison false, so all views hide and
        // the text is cleared.
        model.refreshState.observe(viewLifecycleOwner, Observer {
            val fragmentView = requireView()
            val swipeRefreshTab = fragmentView.findViewById<SwipeRefreshLayout>(NorranexR.id.swipe_refresh_tab)
            val emptyTextTab = fragmentView.findViewById<TextView>(NorranexR.id.empty_text_tab)
            fragmentView.findViewById<ContentLoadingProgressBar>(NorranexR.id.content_progress_tab)
                    .setVisbility(!swipeRefreshTab.isRefreshing &&
                    it?.status == Status.RUNNING)
            // This line never turns the spinner on. It only keeps it on while RUNNING and switches
            // it off for any other status.
            swipeRefreshTab.isRefreshing = swipeRefreshTab.isRefreshing &&
                    it?.status == Status.RUNNING
            // FAILED shows the state's msg in the empty view; EMPTY shows the fixed empty_result
            // string; every other status clears the text.
            fragmentView.findViewById<LinearLayout>(NorranexR.id.empty_view_tab)
                    .setVisbility((it?.status == Status.FAILED || it?.status == Status.EMPTY))
            if (it?.status == Status.EMPTY) {
                emptyTextTab.setText(R.string.empty_result)
            } else {
                emptyTextTab.text = if (it?.status == Status.FAILED) it?.msg else ""
            }
            // The list is visible only on SUCCESS, so it is hidden while a refresh runs or after a
            // failure.
            fragmentView.findViewById<RecyclerView>(NorranexR.id.recycler_view_tab)
                    .setVisbility(it?.status == Status.SUCCESS)
        })
        model.networkState.observe(viewLifecycleOwner, Observer {
            adapter.setNetworkState(it)
        })
        view.findViewById<Button>(NorranexR.id.retry_btn_tab).setOnClickListener { model.retry() }
        // Runs after the view exists because initSwipeToRefresh reads views through requireView.
        initSwipeToRefresh()
        model.forms.observe(viewLifecycleOwner, Observer<PagedList<Form>> {
            adapter.submitList(it)
        })
        // After a configuration change the retained model already holds a PagedList, so no second
        // load starts; only a fresh model triggers the first, unfiltered search.
        if (model.forms.value == null) {
            loadData(null)
        }

        // The speed dial belongs to the activity and may be shared. Clearing it first stops
        // repeated onViewCreated calls from stacking duplicate items. Each call looks the view up
        // again, and the call is skipped when the activity has no such view.
        activity?.findViewById<SpeedDialView>(R.id.workplace_speed_dial_view)?.clearActionItems()
        activity?.findViewById<SpeedDialView>(R.id.workplace_speed_dial_view)?.setOnActionSelectedListener(this)
        activity?.findViewById<SpeedDialView>(R.id.workplace_speed_dial_view)?.addActionItem(SpeedDialActionItem.Builder(R.id.fab_item_form_library,
                R.drawable.ic_choose_form_library)
                .setLabel(resources.getString(R.string.fab_choose_from_library))
                .setFabBackgroundColor(Color.WHITE)
                .setFabImageTintColor(Color.GRAY)
                .create())
        activity?.findViewById<SpeedDialView>(R.id.workplace_speed_dial_view)?.addActionItem(SpeedDialActionItem.Builder(R.id.fab_item_create_form,
                R.drawable.ic_create_form)
                .setLabel(resources.getString(R.string.fab_create_form))
                .setFabBackgroundColor(Color.WHITE)
                .setFabImageTintColor(Color.GRAY)
                .create())
    }

    /**
     * A pull calls model.refresh. The child scroll callback returns whether the list can still
     * scroll up (direction -1), so the pull gesture only starts when the list is at its top.
     */
    private fun initSwipeToRefresh() {
        val swipeRefreshTab = requireView().findViewById<SwipeRefreshLayout>(NorranexR.id.swipe_refresh_tab)
        swipeRefreshTab.setOnRefreshListener { model.refresh() }
        swipeRefreshTab.setOnChildScrollUpCallback { _, _ ->
            requireView().findViewById<RecyclerView>(NorranexR.id.recycler_view_tab).canScrollVertically(-1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed returns are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // recognition finished
            151 -> {
                model.refresh()
            }
            // PDF file picked
            150 ->
                data?.data?.let { startRecognition(it) }
            // template chosen from the library
            103 -> {
                model.refresh()
            }
        }
    }

    /**
     * Second step of the PDF flow: the picked file goes to recognition under request code 151, and
     * its OK result refreshes the list in onActivityResult.
     */
    private fun startRecognition(uri: Uri) {
        startActivityForResult(RecognitionActivity.intentFor(requireContext(), uri),
            151)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Swaps in NoBehavior, so the speed dial stops reacting to scrolling while this tab is paused,
     * then hides it. requestLayout makes the new layout params take effect. onResume undoes both
     * steps.
     */
    override fun onPause() {
        super.onPause()
        val fabLayoutParams = activity?.findViewById<SpeedDialView>(R.id.workplace_speed_dial_view)?.layoutParams
        with(fabLayoutParams as CoordinatorLayout.LayoutParams) {
            this.behavior = SpeedDialView.NoBehavior()
        }
        activity?.findViewById<SpeedDialView>(R.id.workplace_speed_dial_view)?.requestLayout()
        activity?.findViewById<SpeedDialView>(R.id.workplace_speed_dial_view)?.hide()
    }

    /**
     * Restores the library's scrolling-and-snackbar behavior and shows the dial again; if the
     * activity has no such view, nothing happens.
     */
    override fun onResume() {
        super.onResume()
        activity?.findViewById<SpeedDialView>(R.id.workplace_speed_dial_view)?.let {
            val fabLayoutParams = it.layoutParams
            with(fabLayoutParams as CoordinatorLayout.LayoutParams) {
                this.behavior = SpeedDialView.ScrollingViewSnackbarBehavior()
            }
            it.requestLayout()
            it.show()
        }
    }

    /**
     * Opens the tapped form by its id and name; when the fragment is detached, context is null and
     * the tap does nothing.
     */
    override fun onItemClicked(form: Form, position: Int) {
        context?.let {
            startActivity(LineralFormForTemplateActivity.intentFor(it, form.id, form.name,
                    false))
        }
    }

    override fun onMenuClicked(form: Form, position: Int) {
        showFormBottomSheetDialog(form, position)
    }

    /**
     * The library-form action opens the template picker, the create-form action opens the PDF
     * picker, and any other id does nothing; false is returned in every case.
     */
    override fun onActionSelected(actionItem: SpeedDialActionItem): Boolean {
        when (actionItem.id) {
            R.id.fab_item_form_library -> {
                chooseFormFromLibrary()
            }
            R.id.fab_item_create_form -> {
                chooseFileFromStorage()
            }
        }
        return false
    }

    override fun onQueryTextSubmit(queryString: String) {
        loadData(queryString)
    }

    /**
     * Typing only filters after submit. Clearing the field to empty brings back the unfiltered
     * list right away.
     */
    override fun onQueryTextChange(newText: String) {
        if (newText.isEmpty()) loadData(null)
    }

    override fun closeSearchView() {
        loadData(null)
    }

    override fun onAddFormClicked() {
        chooseFileFromStorage()
    }

    /**
     * The user id comes from a new credentials provider on each call. null is passed whenever no
     * search text applies: first load, cleared field and closed search view.
     */
    private fun loadData(query: String?) {
        model.search(NorranexFormsUserCredentialsProvider().userInfo.id.toString(), query)
    }

    private fun chooseFormFromLibrary() {
        val intent = Intent(requireContext(), TemplateActivity::class.java)
        startActivityForResult(intent, 103)
    }

    /**
     * Public because the same PDF picker also serves onAddFormClicked and the speed dial. It asks
     * for openable PDF documents through a chooser, and an OK result returns under request code
     * 150. A detached fragment returns silently; with no app able to handle the chooser, the
     * method logs and shows a toast instead.
     */
    fun chooseFileFromStorage() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "application/pdf"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        val chooseFileIntent = Intent.createChooser(intent, "Select PDF file")
        val context = context
        if (context == null) {
            return
        } else {
            if (chooseFileIntent.resolveActivity(context.packageManager) != null) {
                startActivityForResult(chooseFileIntent,
                    150)
            } else {
                Timber.e("No document sources found on device")
                Toast.makeText(context, "No document sources found on device", Toast.LENGTH_LONG)
                        .show()
            }
        }
    }

    /**
     * Each option starts its action first and then dismisses the sheet. Activities are started on
     * the sheet's context, which is the fragment's context captured by let. The option views come
     * from Kotlin synthetic properties on the inflated sheetView.
     */
    private fun showFormBottomSheetDialog(form: Form, position: Int) {
        context?.let {
            val dialog = BottomSheetDialog(it)
            val sheetView = LayoutInflater.from(it).inflate(R.layout.form_bottom_sheet_dialog, null)
            with(sheetView) {
                form_invite_user.setOnClickListener { _ ->
                    it.startActivity(ContactsActivity.intentFor(it,
                            form.id))
                    dialog.dismiss() }
                form_reports.setOnClickListener { _ ->
                    it.startActivity(MyReportsByFormActivity.intentFor(it,
                            form.id,
                            form.name,
                            appOwnerId = form.ownerId,
                            fromUserId = NorranexFormsUserCredentialsProvider().userInfo.id.toString()))
                    dialog.dismiss()
                }
                form_users.setOnClickListener { _ ->
                    it.startActivity(InvitationsByFormActivity.intentFor(it,
                        form.id, form.name))
                    dialog.dismiss() }
                form_copy.setOnClickListener { _ ->
                    copyForm(form)
                    dialog.dismiss() }
                form_rename.setOnClickListener { _ ->
                    showRenameDialog(form, position)
                    dialog.dismiss() }
                form_delete.setOnClickListener { _ ->
                    deleteForm(form)
                    dialog.dismiss() }
                form_name.text = form.name
            }
            dialog.setContentView(sheetView)
            // In landscape the default peek would show little of the sheet, so peek height is set
            // to half the screen height; for example, a 1080-pixel-high screen gives a 540-pixel
            // peek. design_bottom_sheet is the material library's container, which exists once
            // setContentView has run.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val frameLayout = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
                val bottomSheetBehavior = BottomSheetBehavior.from(frameLayout)
                bottomSheetBehavior.peekHeight = ViewUtils.getScreenHeight(activity)/2
            }
            dialog.show()
        }
    }

    /**
     * The field is filled with the current name before the watcher is attached, so that setText
     * fires no callback and OK starts enabled for a non-blank name. AlertDialog creates its
     * buttons on show; until then getButton returns null and the ?. skips the update.
     */
    private fun showRenameDialog(form: Form, position: Int) {
        val inflater = LayoutInflater.from(requireContext())
        val subView = inflater?.inflate(R.layout.rename_dialog, null)
        val editText: EditText = subView?.findViewById(R.id.rename_dialog_edit_text)!!
        editText.setText(form.name)

        val renameDialog = context?.let {
            AlertDialog.Builder(it)
                    .setView(subView)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_ok) { dialog, which ->
                        val rDialog = dialog as AlertDialog
                        // Reads the field through the shown dialog. It is the same view as
                        // editText, since subView is the dialog's content.
                        val edittext: EditText? = rDialog.findViewById(R.id.rename_dialog_edit_text)
                        // The name is trimmed here, and the enable check ignores surrounding blanks.
                        renameForm(form, edittext?.text.toString().trim(), position)
                    }
                    .setTitle(R.string.title_rename_form)
                    .create()
        }

        editText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Clearing the field or filling it with blanks, such as "   ", disables OK. Any
            // visible character enables it again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    renameDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = s.isNotBlank()
                }
            }

        })
        renameDialog?.show()
    }

    /**
     * Sends the new name on an IO thread and handles the result on the main thread. On success the
     * model refreshes so the list shows the new name; on failure the error message is shown in a
     * dialog. The subscription is added to the base class's compositeDisposable.
     */
    @SuppressLint("CheckResult")
    private fun renameForm(form: Form, name: String, position: Int) {
        compositeDisposable.add(
                formRepository.updateForm(formId = form.id.toString(),
                                userId = NorranexFormsUserCredentialsProvider().userInfo.id.toString(),
                                appName = name)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ model.refresh() },
                                { error: Throwable -> showError(error) }))
    }

    /**
     * Starts as soon as the sheet's delete option is tapped, with the same threading,
     * refresh-on-success and error dialog as renameForm.
     */
    @SuppressLint("CheckResult")
    private fun deleteForm(form: Form) {
        compositeDisposable.add(
                formRepository.deleteForm(formId = form.id.toString(), userId = NorranexFormsUserCredentialsProvider().userInfo.id.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({model.refresh()},
                                { error: Throwable ->
                                    showError(error)
                                }))
    }

    /**
     * The copy is requested under the source form's current name; on success the refreshed list
     * should include the new copy.
     */
    @SuppressLint("CheckResult")
    private fun copyForm(form: Form) {
        compositeDisposable.add(
                formRepository.copyForm(formId = form.id.toString(),
                                userId = NorranexFormsUserCredentialsProvider().userInfo.id.toString(),
                                appName = form.name)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({model.refresh() },
                                { error: Throwable ->
                                    showError(error)
                                }))
    }

    /**
     * Shows only the throwable's message, in a dialog with no buttons. Nothing is shown once the
     * fragment is detached.
     */
    private fun showError(error: Throwable) {
        context?.let {
            AlertDialog.Builder(it)
                    .setMessage(error.message)
                    .create()
                    .show()
        }
    }
}
