/*
 * Lists the current user's forms and opens the contacts screen for a tapped form. onViewCreated
 * builds the adapter and a FormViewModel and wires up the list. It then observes refreshState to
 * switch between the progress bar, swipe spinner, empty or error view and the list, and observes
 * forms to submit pages to the adapter. Last, it calls search with the user's id.
 */
package com.solrafen.norranex.presentation.users

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norranex.R.id
import com.norranex.forms.R
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.datalayer.Status
import com.solrafen.norranex.datalayer.local.entities.Form
import com.solrafen.norranex.datalayer.repository.forms.my.FormRepository
import com.solrafen.norranex.presentation.contacts.ContactsActivity
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.presentation.util.extension.ItemOffsetDecoration
import com.solrafen.norranex.presentation.workplace.ViewModelUtil
import com.solrafen.norranex.presentation.workplace.forms.my.FormViewModel

class FormNamesFragment : Fragment(), FormNameAdapter.OnItemListener {
    /**
     * Assigned in onViewCreated, so touching it earlier throws.
     */
    lateinit var adapter: FormNameAdapter
    lateinit var model: FormViewModel
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tab, container, false)
    }

    override fun onItemClicked(form: Form, position: Int) {
        // Returns early when the fragment is detached.
        val context = context ?: return
        val activity: ComponentActivity? = activity
        // Launched from the host activity, so the result goes to that activity's onActivityResult,
        // where FormNamesActivity keeps it.
        activity?.startActivityForResult(ContactsActivity.intentFor(context, form.id), 102)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val inflater = LayoutInflater.from(context)
        adapter = FormNameAdapter(inflater, this)
        val formRepository = FormRepository.get(requireContext())
        // Scoped to this fragment, so the provider hands back the existing model across
        // configuration changes.
        model = ViewModelProviders.of(this, ViewModelUtil.createFor(FormViewModel(formRepository)))[FormViewModel::class.java]

        view.findViewById<RecyclerView>(R.id.recycler_view_tab).apply {
            layoutManager = LinearLayoutManager(context)
            // Together with the offset decoration, lets items scroll through the padding.
            clipToPadding = false

            val paddingHorizontal = resources.getDimensionPixelSize(R.dimen.item_list_horizontal_offset)
            val paddingVertical = resources.getDimensionPixelSize(R.dimen.item_list_vertical_offset)
            addItemDecoration(ItemOffsetDecoration(paddingHorizontal, paddingVertical))

            adapter = this@FormNamesFragment.adapter
        }

        // The progress bar shows only for a load the user did not start by swiping. For example, a
        // swipe in progress with status RUNNING hides the bar and keeps the spinner. Status
        // SUCCESS hides both and shows the list.
        model.refreshState.observe(viewLifecycleOwner) {
            view.findViewById<ContentLoadingProgressBar>(R.id.content_progress_tab)
                .setVisbility(!requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab).isRefreshing
                    && it?.status == Status.RUNNING)
            // Never turns the spinner on, only keeps it while the status stays RUNNING. Only the
            // user's swipe starts it.
            view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab)
                .isRefreshing = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab).isRefreshing && it?.status == Status.RUNNING

            // A null state hides this view and, because its status is not SUCCESS, the list as
            // well.
            view.findViewById<LinearLayout>(R.id.empty_view_tab)
                .setVisbility(it?.status == Status.FAILED || it?.status == Status.EMPTY)
            view.findViewById<TextView>(R.id.empty_text_tab).apply {
                when (it?.status) {
                    Status.EMPTY -> {
                        setText(R.string.empty_result)
                    }
                    Status.FAILED -> {
                        setText(it?.msg)
                    }
                    else -> {
                        // Clears any earlier error or empty message while loading or after
                        // success.
                        setText("")
                    }
                }
            }

            // The list is hidden while RUNNING, EMPTY or FAILED.
            view.findViewById<RecyclerView>(R.id.recycler_view_tab).setVisbility(it?.status == Status.SUCCESS)
        }

        initSwipeToRefresh()

        model.forms.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }

        // Runs on every view creation, after both observers are attached, passing the current
        // user's id and no query text.
        model.search(NorranexFormsUserCredentialsProvider().getUserInfo().id.toString(), null)
    }

    private fun initSwipeToRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tab).apply {
            setOnRefreshListener {
                model.refresh()
            }
            // While the list can still scroll toward the top, direction -1, the swipe gesture
            // cannot start.
            setOnChildScrollUpCallback { _, _ ->
                return@setOnChildScrollUpCallback requireView().findViewById<RecyclerView>(R.id.recycler_view_tab).canScrollVertically(-1)
            }
        }
    }
}
