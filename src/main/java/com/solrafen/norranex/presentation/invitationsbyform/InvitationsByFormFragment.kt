/*
 * Shows one form's invitations in a swipe-refreshable list and lets the user resend or revoke an
 * invitation from a bottom sheet. onCreateView reads the form id from the arguments. onViewCreated
 * builds the adapter and view model, sets up the list, observes refresh state and invitations,
 * then starts a date-sorted load. An item's menu opens the bottom sheet, whose actions call resend
 * or revoke. Each sends a request to the application's processor URL under a modal progress
 * dialog, working on the io scheduler and delivering results on the main thread. Subscriptions go
 * into compositeDisposable, which onDestroy clears.
 */
package com.solrafen.norranex.presentation.invitationsbyform

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norranex.R.id
import com.norranex.forms.R
import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.datalayer.Status
import com.solrafen.norranex.datalayer.local.entities.Invitation
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.datalayer.remote.requests.ResendInvitationRequest
import com.solrafen.norranex.datalayer.remote.requests.RevokeInvitationRequest
import com.solrafen.norranex.datalayer.remote.responses.StandardResponse
import com.solrafen.norranex.datalayer.repository.RemoteDataStore
import com.solrafen.norranex.network.NorranexApiClient
import com.solrafen.norranex.presentation.invitations.InvitationAdapter
import com.solrafen.norranex.presentation.invitations.InvitationsViewModel
import com.solrafen.norranex.presentation.util.DateFormatter
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.presentation.util.extension.ItemOffsetDecoration
import com.solrafen.norranex.presentation.workplace.ViewModelUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class InvitationsByFormFragment : Fragment(), InvitationAdapter.OnItemListener {

    /**
     * Holds the resend and revoke subscriptions; clearing it disposes any request still running,
     * and each chain's doOnDispose then closes its progress dialog.
     */
    private val compositeDisposable = CompositeDisposable()
    private lateinit var adapter: InvitationAdapter
    /**
     * Assigned in onViewCreated; the refresh listener, the observers and revoke's success path all
     * read it afterwards.
     */
    internal lateinit var model: InvitationsViewModel
    /**
     * Null only when the fragment has no arguments; a bundle without KEY_FORM_ID yields 0, because
     * Bundle.getLong defaults to 0.
     */
    private var formId: Long? = null

    private fun initSwipeToRefresh() {
        // A pull only asks the model to refresh; the spinner and list then react through the
        // refreshState observer.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab).setOnRefreshListener { model.refresh() }
        // Returning true while the list can still scroll up (direction -1) keeps a pull from
        // starting a refresh unless the list is at its top.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab).setOnChildScrollUpCallback { _, _ ->
            requireView().findViewById<RecyclerView>(R.id.recycler_view_tab).canScrollVertically(-1)
        }
    }

    /**
     * Shows nothing once the fragment is detached and context is null; a throwable with a null
     * message gives an empty dialog.
     */
    internal fun showError(e: Throwable) {
        context?.let {
            AlertDialog.Builder(it)
                .setMessage(e.message)
                .create()
                .show()
        }
    }


    private fun showInvitationBottomSheetDialog(invitation: Invitation, position: Int) {
        context?.let { context ->
            val dialog = BottomSheetDialog(context)
            // Inflated with no parent because setContentView on the dialog supplies the container.
            val view = LayoutInflater.from(context).inflate(R.layout.invitation_bottom_sheet_dialog, null)
            view.findViewById<TextView>(R.id.bottom_sheet_dialog_title).text = invitation.toUserEmail
            // Each action starts its request and closes the sheet right away; progress and results
            // come from the request's own dialog.
            view.findViewById<View>(R.id.invitation_resend).setOnClickListener {
                resend(invitation)
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.invitation_revoke).setOnClickListener {
                revoke(invitation)
                dialog.dismiss()
            }
            dialog.setContentView(view)
            dialog.show()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Read here so the value is ready before onViewCreated passes it to model.load.
        formId = arguments?.getLong(KEY_FORM_ID)
        return inflater.inflate(R.layout.fragment_tab, container, false)
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onMenuClicked(invitation: Invitation, position: Int) {
        showInvitationBottomSheetDialog(invitation, position)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Passing this fragment as the listener routes each item's menu tap to onMenuClicked.
        adapter = InvitationAdapter(LayoutInflater.from(context), this, formatter = DateFormatter("MM/dd/yy, hh:mm a"))

        // Scoped to this fragment. The refresh and invitation observers below follow its view's
        // lifecycle.
        model = ViewModelProviders.of(
            this, ViewModelUtil.createFor(
                InvitationsViewModel(
                    repository = RemoteDataStore(
                        serverApi = ServerApiImpl()
                    )
                )
            )
        )
            .get(InvitationsViewModel::class.java)

        requireView().findViewById<RecyclerView>(R.id.recycler_view_tab).layoutManager = LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.recycler_view_tab).context)
        // With clipToPadding off, items scroll through the list's padding instead of being cut at
        // its edge.
        requireView().findViewById<RecyclerView>(R.id.recycler_view_tab).clipToPadding = false
        // Both offsets are pixel sizes from dimension resources, handed to ItemOffsetDecoration
        // for the spacing around each item.
        val horizontalDecoration = requireView().findViewById<RecyclerView>(R.id.recycler_view_tab).resources.getDimensionPixelSize(R.dimen.item_list_horizontal_offset)
        val verticalDecoration = requireView().findViewById<RecyclerView>(R.id.recycler_view_tab).resources.getDimensionPixelSize(R.dimen.item_list_vertical_offset)
        requireView().findViewById<RecyclerView>(R.id.recycler_view_tab).addItemDecoration(ItemOffsetDecoration(horizontalDecoration, verticalDecoration))
        requireView().findViewById<RecyclerView>(R.id.recycler_view_tab).adapter = adapter

        // While RUNNING, the centered progress bar appears only if no swipe started the refresh; a
        // swipe keeps its own spinner instead.
        model.refreshState.observe(viewLifecycleOwner, { networkState ->
            requireView().findViewById<ContentLoadingProgressBar>(R.id.content_progress_tab).setVisbility(
                !requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab).isRefreshing
                    && (networkState?.status == Status.RUNNING)
            )

            // The spinner can only be switched off here, never on: it stays on only when a swipe
            // set it and the state is still RUNNING.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab).isRefreshing =
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab).isRefreshing && (networkState?.status == Status.RUNNING)

            // The empty view covers both FAILED and EMPTY; a null state hides it along with the
            // list and progress bar.
            requireView().findViewById<LinearLayout>(R.id.empty_view_tab).setVisbility((networkState?.status == Status.FAILED || networkState?.status == Status.EMPTY))
            // EMPTY shows the fixed empty-result text, FAILED shows the state's own message, and
            // every other state clears the text.
            if (networkState?.status == Status.EMPTY) {
                requireView().findViewById<TextView>(R.id.empty_text_tab).setText(R.string.empty_result)
            } else {
                requireView().findViewById<TextView>(R.id.empty_text_tab).text = if (networkState?.status == Status.FAILED) networkState.msg else ""
            }

            // The list is visible only on SUCCESS, so it is hidden again at the start of each
            // reload.
            requireView().findViewById<RecyclerView>(R.id.recycler_view_tab).setVisbility(networkState?.status == Status.SUCCESS)
        })

        initSwipeToRefresh()

        // Each new list from the model goes to submitList.
        model.invitations.observe(viewLifecycleOwner, {
            adapter.submitList(it)
        })

        // Loads the invitations for formId sorted by date; formId may be null here.
        model.load(formId, InvitationsViewModel.SortType.DATE)
    }

    /**
     * The invitation's key serves as the request's invitation id.
     */
    fun resend(invitation: Invitation) {
        val builder = ResendInvitationRequest.Builder()
        builder.apiEndpoint = NorranexApplication.getInstance().processorUrl
        builder.invitationId = invitation.key
        val request = builder.build()

        // Blocks the screen until the request succeeds, fails or is disposed.
        val dialog = ProgressDialog.show(context, null, context?.getString(R.string.please_wait))

        compositeDisposable.add(NorranexApiClient.getInstance()
            .execute(request).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { dialog.dismiss() }
            .subscribe({ _: StandardResponse? ->
                dialog.dismiss()
                // On success, resend only shows a toast and does not reload the list.
                Toast.makeText(context, resources.getString(R.string.invitation_resend_success), Toast.LENGTH_LONG).show()
            }, { e: Throwable ->
                dialog.dismiss()
                showError(e)
            }))
    }

    fun revoke(invitation: Invitation) {
        val builder = RevokeInvitationRequest.Builder()
        builder.apiEndpoint = NorranexApplication.getInstance().processorUrl
        builder.invitationId = invitation.key
        val request = builder.build()

        val dialog = ProgressDialog.show(context, null, context?.getString(R.string.please_wait))

        compositeDisposable.add(NorranexApiClient.getInstance()
            .execute(request).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { dialog.dismiss() }
            .subscribe({ _: StandardResponse? ->
                dialog.dismiss()
                // On success, revoke reloads through the model, which drives the same refreshState
                // and invitations observers as a swipe.
                model.refresh()
            }, { e: Throwable ->
                dialog.dismiss()
                showError(e)
            }))

    }

    companion object {
        /**
         * Callers must store the form id as a Long under this key, or getLong returns 0.
         */
        private const val KEY_FORM_ID = "key_form_id"
    }
}
