/*
 * Shows a paged list of invitations that can be sorted, refreshed by a swipe, and opened per item
 * into a bottom sheet to resend or revoke the invitation. The view model is built over a remote
 * data store. Its refresh state switches between the progress bar, the empty view and the list,
 * and its paged lists go to the adapter. The sort type is restored from the saved bundle and
 * drives the radio group, the header decoration and the view model, and it is saved again on
 * rotation. Resend and revoke send network requests behind a blocking progress dialog and are kept
 * in a composite disposable that is cleared in onDestroy.
 */
package com.solrafen.norranex.presentation.users

import android.app.ProgressDialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norranex.forms.R
import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.datalayer.NetworkState
import com.solrafen.norranex.datalayer.Status.EMPTY
import com.solrafen.norranex.datalayer.Status.FAILED
import com.solrafen.norranex.datalayer.Status.RUNNING
import com.solrafen.norranex.datalayer.Status.SUCCESS
import com.solrafen.norranex.datalayer.local.entities.Invitation
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.datalayer.remote.requests.ResendInvitationRequest
import com.solrafen.norranex.datalayer.remote.requests.RevokeInvitationRequest
import com.solrafen.norranex.datalayer.repository.RemoteDataStore
import com.solrafen.norranex.network.NorranexApiClient
import com.solrafen.norranex.presentation.invitations.InvitationAdapter
import com.solrafen.norranex.presentation.invitations.InvitationHeaderCallback
import com.solrafen.norranex.presentation.invitations.InvitationsViewModel
import com.solrafen.norranex.presentation.invitations.InvitationsViewModel.SortType
import com.solrafen.norranex.presentation.util.DateFormatter
import com.solrafen.norranex.presentation.util.extension.ItemOffsetDecoration
import com.solrafen.norranex.presentation.util.extension.RecyclerHeadersDecoration
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.presentation.util.setupActionBar
import com.solrafen.norranex.presentation.util.setupActionBarDrawerToggle
import com.solrafen.norranex.presentation.workplace.ViewModelUtil
import com.solrafen.norranex.utils.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Receives item menu clicks from InvitationAdapter through OnItemListener. The host activity must
 * be an AppCompatActivity and an OnInteractionListener, or the casts below throw.
 */
class UsersFragment : Fragment(), InvitationAdapter.OnItemListener {

    /**
     * The FAB click casts the host activity to this type, so any activity holding this fragment
     * must implement it.
     */
    interface OnInteractionListener {
        fun onFabPressed()
    }

    companion object {
        fun newInstance(): UsersFragment {
            return UsersFragment()
        }
    }

    /**
     * The current ordering. The header callback reads it through a getter on every draw, so
     * headers follow each change without rebuilding the decoration.
     */
    internal lateinit var sortType: SortType

    /**
     * The last sort type the adapter was redrawn for. Each new paged list is compared against it,
     * so a full rebind happens once per sort change.
     */
    private lateinit var oldSortType: SortType

    /**
     * Holds the resend and revoke subscriptions until they finish or the fragment is destroyed.
     */
    private val compositeDisposable = CompositeDisposable()

    internal lateinit var model: InvitationsViewModel

    internal lateinit var invitationAdapter: InvitationAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val inflater = LayoutInflater.from(context)

        // Restores the sort after recreation and falls back to EMAIL when there is no saved bundle
        // or key.
        sortType = savedInstanceState?.getSerializable("key_sort_type") as SortType? ?: SortType.EMAIL
        // Starting equal means the first list delivered does not trigger notifyDataSetChanged.
        oldSortType = sortType
        // The button is checked here, before the change listener is attached further down, so
        // restoring the selection does not call updateSort.
        val checkedButtonId: Int = when(sortType) {
            SortType.EMAIL -> R.id.radio_button_email
            SortType.NAME  -> R.id.radio_button_name
            SortType.FORM  -> R.id.radio_button_form
            SortType.DATE  -> R.id.radio_button_date
        }
        (requireView().findViewById(R.id.filter_radio_group) as RadioGroup).check(checkedButtonId)

        (activity as AppCompatActivity).apply {
            setupActionBar(R.id.toolbar) {
                setDisplayHomeAsUpEnabled(true)
                setTitle(context?.getString(R.string.users_tab_name))
            }
            setupActionBarDrawerToggle(R.id.toolbar, R.id.drawer_layout) {}
        }

        val layoutInflater = LayoutInflater.from(context)
        // Rows show date and 12-hour time, while the section headers below use the date alone.
        val dateFormatter = DateFormatter("MM/dd/yy, hh:mm a")
        invitationAdapter =
            InvitationAdapter(layoutInflater, this, dateFormatter)

        val serverAPI = ServerApiImpl()
        val remoteDataStore = RemoteDataStore(serverAPI)

        // A new data store and InvitationsViewModel are built on every view creation and passed to
        // the factory, and the provider is scoped to this fragment.
        model = ViewModelProviders.of(this, ViewModelUtil.createFor(InvitationsViewModel(remoteDataStore)))[InvitationsViewModel::class.java]

        requireView().findViewById<RecyclerView>(R.id.recycler_view_tab).apply {
            // Set the LayoutManager that this RecyclerView will use.
            layoutManager = LinearLayoutManager(context)
            // With clip-to-padding off, items can scroll into the padding area instead of being
            // cut at its edge.
            setClipToPadding(false)
            setHasFixedSize(false)

            val offsetHorizontal =
                resources.getDimensionPixelSize(R.dimen.item_list_horizontal_offset)
            val offsetVertical = resources.getDimensionPixelSize(R.dimen.item_list_vertical_offset)
            addItemDecoration(ItemOffsetDecoration(offsetHorizontal, offsetVertical))

            val dateFormatter = DateFormatter("MM/dd/yy")
            // Looks up invitations by adapter position, so headers are computed from whatever list
            // the adapter currently holds.
            val invitationHeaderCallback =
                object : InvitationHeaderCallback(inflater, dateFormatter) {

                    override fun getInvitation(position: Int): Invitation? {
                        return invitationAdapter.getInvitation(position)
                    }

                    override val sortType: SortType
                        get() = this@UsersFragment.sortType
                }
            addItemDecoration(RecyclerHeadersDecoration(invitationHeaderCallback))

            adapter = invitationAdapter
        }

        // The progress bar shows only while RUNNING and the swipe spinner is not already visible,
        // so the two indicators never appear together. For example, a swipe sets isRefreshing to
        // true, RUNNING then keeps the bar hidden, and SUCCESS turns the spinner off and shows the
        // list.
        model.refreshState.observe(viewLifecycleOwner, Observer<NetworkState> { networkState ->
            requireView().findViewById<ContentLoadingProgressBar>(R.id.content_progress_tab).setVisbility(
                !requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab).isRefreshing && networkState?.status == RUNNING
            )
            // This can only keep the spinner on or switch it off. It never starts the spinner;
            // only a user swipe does.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab).isRefreshing =
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab).isRefreshing && networkState?.status == RUNNING
            requireView().findViewById<LinearLayout>(R.id.empty_view_tab).setVisbility(
                networkState?.status == FAILED || networkState?.status == EMPTY
            )
            // EMPTY shows the empty_result string and FAILED shows the state's message. Any other
            // state clears the text, though the empty view is hidden then anyway.
            if (networkState?.status == EMPTY) {
                requireView().findViewById<TextView>(R.id.empty_text_tab).setText(R.string.empty_result)
            } else {
                requireView().findViewById<TextView>(R.id.empty_text_tab).text = if (networkState?.status == FAILED) networkState?.msg else ""
            }
            // A null state counts as EMPTY, so the list is visible only on SUCCESS.
            requireView().findViewById<RecyclerView>(R.id.recycler_view_tab).setVisbility(
                (networkState?.status ?: EMPTY) == SUCCESS
            )
        })

        // Must run after model is assigned, because the refresh listener calls model.refresh.
        initSwipeToRefresh()

        model.invitations.observe(viewLifecycleOwner, Observer<PagedList<Invitation>> {
            invitationAdapter.submitList(it)
            // After a sort change, notifyDataSetChanged forces every row and header to redraw for
            // the new order. Resetting oldSortType limits this to the first list after each
            // change.
            if (sortType != oldSortType) {
                invitationAdapter.notifyDataSetChanged()
                oldSortType = sortType
            }
        })

        requireView().findViewById<FloatingActionButton>(R.id.invite_user_fab).setOnClickListener {
            (activity as OnInteractionListener).onFabPressed()
        }

        // Any unknown id maps to EMAIL, the same default used when nothing is restored.
        requireView().findViewById<RadioGroup>(R.id.filter_radio_group).setOnCheckedChangeListener { _, checkedId ->
            sortType = when(checkedId) {
                R.id.radio_button_date  -> SortType.DATE
                R.id.radio_button_form  -> SortType.FORM
                R.id.radio_button_name  -> SortType.NAME
                R.id.radio_button_email -> SortType.EMAIL
                else -> SortType.EMAIL
            }
            // The new data arrives through the invitations observer above, which handles the
            // one-time rebind.
            model.updateSort(sortType)
        }

        // Starts the first load with the restored sort type.
        model.load(null, sortType)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same key that onViewCreated reads.
        outState.putSerializable("key_sort_type", sortType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_users, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes any pending resend or revoke, whose doOnDispose hooks dismiss their
        // progress dialogs. The container stays usable afterwards.
        compositeDisposable.clear()
    }

    private fun initSwipeToRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab).setOnRefreshListener {
            model.refresh()
        }
        // canScrollVertically(-1) is true while the list can still scroll up, so the
        // pull-to-refresh gesture starts only when the list is at its top.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab).setOnChildScrollUpCallback { parent, child ->
            requireView().findViewById<RecyclerView>(R.id.recycler_view_tab).canScrollVertically(-1)
        }
    }

    override fun onMenuClicked(invitation: Invitation, position: Int) {
        showInvitationBottomSheetDialog(invitation, position)
    }

    /**
     * Does nothing when the fragment has no context, such as after detaching.
     */
    internal fun showError(throwable: Throwable) {
        context?.let {
            AlertDialog.Builder(it).
                setMessage(throwable.message).
                create().show()
        }
    }

    private fun showInvitationBottomSheetDialog(invitation: Invitation, position: Int) {
        context?.let {
            val bottomSheetDialog = BottomSheetDialog(it)
            // Inflated with no parent because setContentView below attaches it to the dialog.
            val view = LayoutInflater.from(context).inflate(R.layout.invitation_bottom_sheet_dialog, null)

            val title = (view.findViewById(R.id.bottom_sheet_dialog_title) as TextView)
            title.text = invitation.toUserEmail

            // Both actions close the sheet at once, and the request continues on its own with its
            // own progress dialog.
            view.findViewById<View>(R.id.invitation_resend).setOnClickListener {
                resend(invitation)
                bottomSheetDialog.dismiss()
            }

            view.findViewById<View>(R.id.invitation_revoke).setOnClickListener {
                revoke(invitation)
                bottomSheetDialog.dismiss()
            }

            bottomSheetDialog.setContentView(view)

            // In landscape, the sheet peeks at half the screen height, so a 1080 px tall screen
            // gives a 540 px peek. The sheet is found through the Material dialog's container id.
            if (getResources().configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.peekHeight = ViewUtils.getScreenHeight(getActivity()) / 2
            }

            bottomSheetDialog.show()
        }
    }

    /**
     * Sends a resend request for the invitation's key to the processor URL and shows a toast on
     * success. Unlike revoke, it does not refresh the list.
     */
    fun resend(invitation: Invitation) {
        val request = ResendInvitationRequest.Builder().apply {
            this.apiEndpoint = NorranexApplication.getInstance().getProcessorUrl()
            this.invitationId = invitation.key
        }.build()

        // Blocks input until it is dismissed in either callback or when the subscription is
        // disposed.
        val progress = ProgressDialog.show(
            getContext(),
            null,
            getContext()?.getString(R.string.please_wait)
        )

        // The request runs on the IO scheduler and its results are delivered on the main thread,
        // because both callbacks touch views.
        val resendSingle = NorranexApiClient.getInstance().execute(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { progress.dismiss() }

        compositeDisposable.add(resendSingle.subscribe({
            progress.dismiss()
            Toast.makeText(context, resources.getString(R.string.invitation_resend_success), Toast.LENGTH_LONG).show()
        }, {
            progress.dismiss()
            showError(it)
        }))
    }

    /**
     * Sends a revoke request for the invitation's key. On success it refreshes the model so the
     * list reloads from the server.
     */
    fun revoke(invitation: Invitation) {
        val request = RevokeInvitationRequest.Builder().apply {
            this.apiEndpoint = NorranexApplication.getInstance().getProcessorUrl()
            this.invitationId = invitation.key
        }.build()

        val progress = ProgressDialog.show(
            getContext(),
            null,
            getContext()?.getString(R.string.please_wait)
        )

        val revokeSingle = NorranexApiClient.getInstance().execute(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { progress.dismiss() }

        compositeDisposable.add(revokeSingle.subscribe({
            progress.dismiss()
            model.refresh()
        }, {
            progress.dismiss()
            showError(it)
        }))
    }

    /**
     * Public entry for callers outside the fragment to reload the list through the same refresh
     * path as a swipe.
     */
    fun refreshList() {
        model.refresh()
    }

}
