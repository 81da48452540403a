/*
 * Shows one category's templates in a list and lets the user open, preview or copy any of them.
 * newInstance stores the category in the arguments, and onViewCreated reads it back to build a
 * TemplateViewModel. The view model's refresh state, network state and forms feed the progress
 * bar, the list's visibility and the TemplateAdapter. The adapter reports taps back through
 * OnItemListener: a row tap opens the details screen, and the menu opens a bottom sheet whose
 * use-now action copies the template through the repository on an IO thread. A copy made here, or
 * one the details screen reports under request 103, is passed to the host activity through
 * OnFragmentInteractionListener.
 */
package com.solrafen.norranex.presentation.templates

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norranex.forms.R
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.datalayer.Status
import com.solrafen.norranex.datalayer.local.entities.Template
import com.solrafen.norranex.datalayer.remote.responses.CopyAppResponse
import com.solrafen.norranex.datalayer.repository.template.TemplateRepository
import com.solrafen.norranex.imageloader.GlideApp
import com.solrafen.norranex.presentation.authentication.AuthenticationActivity
import com.solrafen.norranex.presentation.forms.linear.LineralFormForTemplateActivity
import com.solrafen.norranex.presentation.templatedetails.TemplateDetailsActivity
import com.solrafen.norranex.presentation.util.CopyForm
import com.solrafen.norranex.presentation.util.extension.ItemOffsetDecoration
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.presentation.workplace.ViewModelUtil
import com.solrafen.norranex.utils.ActivityUtils.ActivityUtils
import com.solrafen.norranex.utils.Utils
import com.solrafen.norranex.utils.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.parceler.Parcels

class TemplateTabFragment : Fragment(), TemplateAdapter.OnItemListener {

    companion object {

        private const val KEY_CATEGORY_ID = "key_category_id"
        private const val KEY_CATEGORY_NAME = "key_category_name"
        private const val KEY_TEMPLATE = "key_template"

        /**
         * The id is later passed to TemplateViewModel.load and the name to the details screen.
         * Both are read back from the arguments in onViewCreated, so a fragment built without this
         * factory loads with a null id.
         */
        fun newInstance(categoryId: String, categoryName: String): TemplateTabFragment {
            val fragment = TemplateTabFragment()
            val b = Bundle()
            b.putString(KEY_CATEGORY_ID, categoryId)
            b.putString(KEY_CATEGORY_NAME, categoryName)
            fragment.arguments = b
            return fragment
        }
    }

    private var categoryId: String? = null
    private var categoryName: String? = null
    private lateinit var model: TemplateViewModel
    private lateinit var templateAdapter: TemplateAdapter

    /**
     * Template whose bottom sheet is open. It is cleared when the sheet is dismissed and kept
     * across recreation through onSaveInstanceState under KEY_TEMPLATE.
     */
    private var selectedTemplate: Template? = null

    /**
     * The creator must assign this before onViewCreated runs, or the lateinit read there throws;
     * the list's recycled row holders go into this pool.
     */
    lateinit var sharedRecycledViewPool: RecyclerView.RecycledViewPool

    /**
     * Holds the copy request so that onDestroy can clear it.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Lets this fragment take part in the options menu.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_tab, container, false)
    }

    override fun onDestroy() {
        // clear() drops a copy still in flight, so its toast and listener callback never run
        // after destruction; its progress dialog is dismissed.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onItemClicked(template: Template, position: Int) {
        // Throws if the fragment was built without a category name, which newInstance never
        // allows. A copy made there comes back in onActivityResult under 103.
        startActivityForResult(
            TemplateDetailsActivity.intentFor(
                requireContext(),
                template,
                categoryName!!
            ),
            103
        )
    }

    override fun onMenuItemClicked(template: Template, position: Int, view: View) {
        // Remembered so the template survives state saving while its sheet is open.
        selectedTemplate = template
        showBottomSheetDialog(template, position)
    }

    override fun onAddFormClicked() {
        // I have a parent of type TemplateFragment
        val parentFragment = parentFragment
        // When the parent is anything other than a TemplateFragment, the tap is ignored.
        if (parentFragment is TemplateFragment) {
            parentFragment.chooseFileFromStorage()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The key is written only while a sheet's template is pending; otherwise the restored
        // bundle lacks it.
        if (selectedTemplate != null) {
            val wrapped = Parcels.wrap<Template>(selectedTemplate)
            outState.putParcelable(KEY_TEMPLATE, wrapped)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The bar stays visible until refreshState reports a status other than RUNNING.
        requireView().findViewById<ContentLoadingProgressBar>(R.id.content_progress_tab).show()
        if (savedInstanceState != null) {
            selectedTemplate = Parcels.unwrap(savedInstanceState.getParcelable<Parcelable?>(KEY_TEMPLATE))
        }

        arguments?.let {
            categoryId = it.getString(KEY_CATEGORY_ID)
            categoryName = it.getString(KEY_CATEGORY_NAME)
        }

        val templateRepository = TemplateRepository.get(requireContext())

        model = ViewModelProviders.of(
            this,
            ViewModelUtil.createFor(TemplateViewModel(templateRepository))
        ).get(TemplateViewModel::class.java)

        // Pull-to-refresh is turned off, so loading is started only by model.load below.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab).isEnabled = false

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view_tab)
        // The list stays hidden until the first SUCCESS refresh state arrives.
        recyclerView.setVisbility(false)
        recyclerView.setHasFixedSize(true)
        recyclerView.setRecycledViewPool(sharedRecycledViewPool)
        recyclerView.clipToPadding = false
        val offsetHorizontal = recyclerView.resources.getDimensionPixelSize(R.dimen.item_list_horizontal_offset)
        val offsetVertical = recyclerView.resources.getDimensionPixelSize(R.dimen.item_list_vertical_offset)
        recyclerView.addItemDecoration(ItemOffsetDecoration(offsetHorizontal, offsetVertical))
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context).apply {
            // Return children to the shared pool when the RecyclerView is detached
            recycleChildrenOnDetach = true
        }
        templateAdapter = TemplateAdapter(
            LayoutInflater.from(recyclerView.context),
            GlideApp.with(recyclerView.context), this
        )
        recyclerView.adapter = templateAdapter

        // Example: RUNNING keeps the bar and hides the list, and SUCCESS hides the bar and shows
        // the list. Any other status, or a null value, hides both and leaves an empty screen.
        model.refreshState.observe(viewLifecycleOwner) {
            if (it?.status != Status.RUNNING) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.content_progress_tab).hide()
            }
            requireView().findViewById<RecyclerView>(R.id.recycler_view_tab).setVisbility(it?.status == Status.SUCCESS)
        }

        model.networkState.observe(viewLifecycleOwner) {
            templateAdapter.setNetworkState(it)
        }

        model.forms.observe(viewLifecycleOwner) {
            // Each emission replaces the list the adapter shows.
            templateAdapter.submitList(it)
        }
        // Loads the templates of this fragment's category; categoryId is null if the arguments
        // were missing.
        model.load(categoryId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 103 with RESULT_OK is handled; cancelled or other results are ignored.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            onCopyApp()
        }
    }

    private fun copyForm(selectedTemplate: Template?) {
        // A null template returns before any dialog is shown.
        val template = selectedTemplate ?: return

        // The current user's id, as a string, is sent together with the template's id and title.
        val userInfo = NorranexFormsUserCredentialsProvider().userInfo
        val userId = userInfo.id
        // Dismissed on the success and error paths below, and when the request is disposed.
        val progress = ProgressDialog.show(
            context,
            null,
            resources.getString(R.string.please_wait)
        )

        // The request runs on the IO scheduler and delivers on the main thread, where the toast
        // and dialogs can be shown.
        val copyTemplate = templateRepository.copyTemplate(template.id, template.title, userId.toString()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { progress.dismiss() }
        // On success a toast is shown and the host activity is told through onCopyApp, and the
        // response body goes unused. On failure the error's message is shown in an alert.
        compositeDisposable.add(copyTemplate.subscribe({ response: CopyAppResponse? ->
            progress.dismiss()
            Toast.makeText(context, resources.getString(R.string.template_copy_success), Toast.LENGTH_LONG).show()
            onCopyApp()
        }) { throwable: Throwable ->
            progress.dismiss()
            showError(throwable)
        }
        )
    }

    /**
     * Does nothing when the host activity does not implement OnFragmentInteractionListener.
     */
    internal fun onCopyApp() {
        if (activity is OnFragmentInteractionListener) {
            (activity as OnFragmentInteractionListener).onCopyApp()
        }
    }

    private fun showBottomSheetDialog(template: Template, position: Int) {
        // Returns without a sheet when the fragment is detached.
        val dialogContext = context ?: return

        val mBottomSheetDialog = BottomSheetDialog(dialogContext)
        val layoutView = LayoutInflater.from(context).inflate(R.layout.template_bottom_sheet_dialog, null)

        (layoutView.findViewById<View>(R.id.template_name) as TextView).text = template.title
        // Opens the linear form screen for this template, then closes the sheet.
        layoutView.findViewById<View>(R.id.template_preview).setOnClickListener {
            startActivity(
                LineralFormForTemplateActivity.intentFor(
                    dialogContext,
                    template.id.toLong(),
                    template.title,
                    true
                )
            )
            mBottomSheetDialog.dismiss()
        }
        layoutView.findViewById<View>(R.id.template_use_now).setOnClickListener {
            // Dismissing first clears selectedTemplate, but this listener still holds the template
            // it was given.
            mBottomSheetDialog.dismiss()
            // When offline, only the no-connection alert is shown.
            if (!Utils.isConnected()) {
                ActivityUtils.showNoConnectionAlert(context)
                return@setOnClickListener
            }
            // Anonymous users are sent to sign in with the template's id and title in a CopyForm
            // instead of copying now.
            if (NorranexFormsUserCredentialsProvider().userInfo.isAnonymous()) {
                dialogContext.startActivity(
                    AuthenticationActivity.intentFor(
                        dialogContext,
                        CopyForm(template.id, template.title)
                    )
                )
            } else {
                copyForm(template)
            }
        }

        mBottomSheetDialog.setContentView(layoutView)

        // In landscape the sheet peeks at half the screen height, for example 540 px on a screen
        // 1080 px tall. The !! throws if the dialog has no design_bottom_sheet container after
        // setContentView.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val layout = mBottomSheetDialog.findViewById<FrameLayout>(
                R.id.design_bottom_sheet
            )
            BottomSheetBehavior.from(layout!!).peekHeight =
                ViewUtils.getScreenHeight(activity) / 2
        }

        // Every way of closing the sheet clears the pending template, so it is no longer written
        // to saved state.
        mBottomSheetDialog.setOnDismissListener { selectedTemplate = null }
        mBottomSheetDialog.show()
    }

    internal fun showError(throwable: Throwable) {
        // Ignored when the fragment is detached; the alert shows only the throwable's message.
        val context = context ?: return
        val dialog = AlertDialog.Builder(context)
            .setMessage(throwable.message)
            .create()
        dialog.show()
    }

    /**
     * The host activity implements this to learn that a template was copied.
     */
    interface OnFragmentInteractionListener {
        fun onCopyApp()
    }

    /**
     * Built on first use in copyForm. NONE skips locking because it is only read on the main
     * thread, and context!! throws if the first read happens while detached.
     */
    private val templateRepository: TemplateRepository by lazy(LazyThreadSafetyMode.NONE) {
        TemplateRepository.get(context!!)
    }
}
