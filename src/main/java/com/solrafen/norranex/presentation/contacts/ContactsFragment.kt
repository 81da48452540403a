/*
 * Lets the user choose invitation recipients as chips, either from device contacts that have email
 * rows or from addresses typed into the search bar, and then sends a form invitation to them. Each
 * change to the search text updates the adapter's header row and calls loadAndCheck. That method
 * shows an explanation dialog once, then asks for READ_CONTACTS, and when it is granted queries
 * the contacts provider on an io thread and hands the rows to ContactsAdapter. Chips and adapter
 * rows are linked by an id equal to the email's hashCode. Every Rx subscription goes into
 * compositeDisposable, which is created in onViewCreated and cleared in onDestroy.
 */
package com.solrafen.norranex.presentation.contacts

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.Contacts
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.norranex.R as NorranexR
import com.norranex.forms.R
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.chips.ChipsInput
import com.solrafen.norranex.chips.util.LetterTileProvider
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.presentation.util.showSnackBar
import com.solrafen.norranex.ui.fragments.PermissionDialogFragment
import com.solrafen.norranex.ui.fragments.PermissionDialogPreferences
import com.solrafen.norranex.utils.Utils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import norranex.store2phone.com.permissiondispatcher.PermissionDialog
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity

import timber.log.Timber

class ContactsFragment : Fragment(), ContactSelectListener, SearchView.OnQueryTextListener,
        MenuItem.OnActionExpandListener {
    companion object {
        fun newInstance(id: Long): ContactsFragment {
            val fragment = ContactsFragment()
            val bundle = Bundle().apply {
                putLong("key_form_id", id)
            }
            fragment.arguments = bundle
            return fragment
        }

        fun isValidEmail(target: CharSequence): Boolean {
            return if (TextUtils.isEmpty(target)) {
                false
            } else {
                Patterns.EMAIL_ADDRESS.matcher(target).matches()
            }
        }
    }

    /**
     * Assigned in onCreateOptionsMenu and null until then; onMenuItemActionCollapse dereferences
     * it with !!.
     */
    private var searchView: SearchView? = null
    /**
     * Created in onViewCreated; the query callbacks use !!, so they rely on the view already
     * existing.
     */
    private var adapter: ContactsAdapter? = null
    private lateinit var compositeDisposable: CompositeDisposable
    /**
     * Holds the latest contacts query so that a new query removes the old one from the composite,
     * which also disposes it, before the new one is added.
     */
    private var contactsDisposable: Disposable? = null

    /**
     * The submitted text is treated as a typed email address; returning true tells SearchView the
     * submit was handled.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        addContactEmail(query!!)
        return true
    }

    /**
     * A non-empty query becomes the header row, which the user can tap to add it as an address,
     * and an empty query removes it; every change re-runs the permission check and the filtered
     * load.
     */
    override fun onQueryTextChange(query: String): Boolean {
        if (query.isEmpty())
            adapter!!.removeHeader()
        else
            adapter!!.setHeader(query)
        loadAndCheck(query)
        return false
    }

    private fun addContactEmail(email: String) {
        if (isValidEmail(email)) {
            // A typed address gets no thumbnail and serves as both label and info; the hashCode id
            // follows the same scheme as onContactSelected.
            requireView().findViewById<ChipsInput>(NorranexR.id.chips_input).addChip(ContactChip(email.hashCode().toLong(), null, email, email))
            closeSearchView()
        } else {
            view?.showSnackBar("Email address isn't valid", Snackbar.LENGTH_LONG)
        }
    }

    /**
     * Clearing the query fires onQueryTextChange with "" when text was present, which drops the
     * header and reloads the unfiltered list.
     */
    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        searchView!!.setQuery("", true)
        return true
    }

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        return true
    }


    override fun onContactSelected(contact: Contact) {
        // Uses the email as the label when the name is null; the hashCode id lets
        // onContactDeselected remove the same chip later.
        requireView().findViewById<ChipsInput>(NorranexR.id.chips_input).addChip(ContactChip(contact.email.hashCode().toLong(), contact.thumbnail, contact.name ?: contact.email, contact.email))
    }

    override fun onContactDeselected(contact: Contact) {
        requireView().findViewById<ChipsInput>(NorranexR.id.chips_input).removeChipById(contact.email.hashCode().toLong())
    }

    override fun onHeaderSelected(header: String) {
        addContactEmail(header)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Without this call onCreateOptionsMenu is not invoked, and the search bar never appears.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.contact_list_frag, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.contacts, menu)
        val searchItem = menu.findItem(R.id.search)
        val searchView = searchItem.actionView as SearchView
        searchView.queryHint = getString(R.string.contact_search_bar)
        // Opens the search field already expanded. The close listener returns true, so it replaces
        // SearchView's default close handling with clearing the query.
        searchView.isIconified = false
        searchView.setOnQueryTextListener(this@ContactsFragment)
        searchView.setOnCloseListener {
            searchView.setQuery("", true)
            true
        }
        this.searchView = searchView
        searchItem.setOnActionExpandListener(this)
    }

    private fun closeSearchView() {
        // Iconifies only a currently expanded search view; a null view is skipped.
        if (searchView?.isIconified == false) {
            searchView!!.isIconified = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Created before loadAndCheck or any click handler can add subscriptions to it.
        compositeDisposable = CompositeDisposable()
        requireView().findViewById<RecyclerView>(NorranexR.id.contacts_view).layoutManager = LinearLayoutManager(context)
        val letterTileProvider = LetterTileProvider(context)
        adapter = ContactsAdapter(this, letterTileProvider)
        requireView().findViewById<RecyclerView>(NorranexR.id.contacts_view).adapter = adapter
        requireView().findViewById<ChipsInput>(NorranexR.id.chips_input).addChipsListener {
            // Chip ids set in this class are Longs built from hashCode, so the cast matches them
            // and the adapter unchecks the same row.
            adapter!!.setSelected(it.id as Long, false)
        }
        requireView().findViewById<FloatingActionButton>(NorranexR.id.fab_view).setOnClickListener {
            sendInvitation()
        }
        // A null query loads every email row.
        loadAndCheck(null)
    }

    private fun sendInvitation() {
        // With no chips selected, a dialog is shown and nothing is sent.
        val chips = requireView().findViewById<ChipsInput>(NorranexR.id.chips_input).getSelectedChipList()!!
        if (chips.isEmpty()) {
            context?.let {
                AlertDialog.Builder(it).setMessage("Select at least one contact to share this form").create()
                        .show()
            }
            return
        }
        // If there are no arguments, the nullable Long becomes the text "null"; if only the key is
        // missing, getLong returns 0 and this gives "0".
        val formId = arguments?.getLong("key_form_id").toString()
        val userId = NorranexFormsUserCredentialsProvider().getUserInfo().getID().toString()
        // Chips whose info is null are left out of the receiver list.
        val receivers = chips.mapNotNull { it.info }
        val progressDialog = ProgressDialog.show(requireContext(), null, "Your invitation is sending")
        // The request runs on io and its result arrives on the main thread. doOnDispose dismisses
        // the progress dialog if the fragment is destroyed mid-request. Success returns RESULT_OK
        // with "invitation_succeed" and finishes the host activity; an error dismisses the dialog
        // and shows its message.
        val disposable = ServerApiImpl().sendInvitations(formId, receivers, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { progressDialog.dismiss() }
                .subscribe({
                    progressDialog.dismiss()
                    val result = Intent()
                    result.putExtra("invitation_succeed", true)
                    activity?.setResult(Activity.RESULT_OK, result)
                    activity?.finish()
                }, {
                    progressDialog.dismiss()
                    showError(it)
                })
        compositeDisposable.add(disposable)
    }

    private fun showError(throwable: Throwable) {
        context?.let {
            AlertDialog.Builder(it).setMessage(throwable.message).create().show()
        }

    }

    override fun onDestroy() {
        // clear disposes pending loads and the invitation request while keeping the composite
        // usable.
        compositeDisposable.clear()
        super.onDestroy()
    }


    /**
     * The first call shows the explanation dialog. Only a positive answer stores the flag and
     * calls this method again, which then takes the else branch. A negative answer leaves the flag
     * unset, so the dialog appears again on the next query change.
     */
    private fun loadAndCheck(query: String?) {
        val permissionDialogPreferences = PermissionDialogPreferences()
        // Explain why contacts are needed before the system permission request is shown
        if (!permissionDialogPreferences.permissonContactsDialogShown) {
            val fragmentManager = requireActivity().supportFragmentManager
            val newFragment = PermissionDialogFragment()

            newFragment.setActionListener { selected ->
                newFragment.dismiss()
                if (selected) {
                    permissionDialogPreferences.permissonContactsDialogShown = selected
                    loadAndCheck(query)
                }
            }
            newFragment.show(fragmentManager, "permissionContact")
        } else {
            // The host context must be an RxPermissionDispatcherActivity or this cast throws. A
            // null result, or a permission missing from the manifest, shows a snackbar. A grant
            // loads contacts. A denial shows the rationale only when the system says one is still
            // allowed.
            val dispatcher = RxPermissionDispatcher(context as RxPermissionDispatcherActivity)
            dispatcher.requestPermissionResultEach(Manifest.permission.READ_CONTACTS).subscribe { permission ->
                if (permission == null || !permission.isContainsInManifest) {
                    view?.showSnackBar(R.string.permissionsErrorMessage, Snackbar.LENGTH_LONG)
                } else {
                    if (permission.isGranted) {
                        loadContactList(query)
                    } else {
                        val showRationale = RxPermissionDispatcher.shouldShowRequestPermissionRationale(context as Activity, Manifest.permission.READ_CONTACTS)
                        if (showRationale) {
                            doShowRationale()
                        }
                    }
                }
            }
        }
    }

    private fun doShowRationale() {
        PermissionDialog.Builder.withContext(context)
                .setMessage("Contacts permission is needed to reed the contact")
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build()
                .showExplanation()
    }


    private fun loadContactList(query: String?) {
        // A non-empty query is appended as a path segment to Email's filter URI so the provider
        // does the matching; otherwise all email rows are returned, sorted by display name.
        val uri = if (query != null && query.isNotEmpty()) {
            Uri.withAppendedPath(Email.CONTENT_FILTER_URI, query)
        } else {
            Email.CONTENT_URI
        }
        val projection = arrayOf(Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_THUMBNAIL_URI, Email.ADDRESS)
        val sort = Contacts.DISPLAY_NAME
        // Drops and disposes the earlier query so an older, slower result cannot overwrite the
        // newer list.
        contactsDisposable?.let { compositeDisposable.remove(it) }
        val disposable = getContacts(uri, projection, sort).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ contacts ->

                    adapter!!.setContacts(contacts)
                    adapter!!.notifyDataSetChanged()
                }, { throwable -> Timber.e(throwable) })
        contactsDisposable = disposable
        compositeDisposable.add(disposable)
    }

    private fun getContacts(uri: Uri, projection: Array<String>, sort: String): Single<List<Contact>> {
        // The provider is read synchronously on the subscribing io thread. Column indexes are
        // looked up once, and the do-while is valid because count > 0 guarantees moveToFirst lands
        // on a row. The cursor is closed in finally even when a read throws; Single.create then
        // routes the exception to onError, which Timber logs.
        return Single.create { singleSubscriber ->
            val list = mutableListOf<Contact>()
            var cursor: Cursor? = null
            try {
                cursor = requireContext().contentResolver.query(uri, projection, null, null, sort)
                if (cursor != null && cursor.count > 0) {
                    val idIdx = cursor.getColumnIndex(Contacts._ID)
                    val emailIdx = cursor.getColumnIndex(Email.ADDRESS)
                    val nameIdx = cursor.getColumnIndex(Contacts.DISPLAY_NAME)
                    val avatarIdx = cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI)
                    cursor.moveToFirst()
                    do {
                        val id = cursor.getLong(idIdx)
                        val name = cursor.getString(nameIdx)
                        val email = cursor.getString(emailIdx)
                        val avatar = cursor.getString(avatarIdx)
                        // A missing thumbnail stays null rather than being parsed.
                        list.add(Contact(id, email, name, avatar?.let { Uri.parse(it) }))
                    } while (cursor.moveToNext())
                }
            } finally {
                cursor?.close()
            }
            // A list for a query that was already replaced and disposed is not delivered.
            if (!singleSubscriber.isDisposed)
                singleSubscriber.onSuccess(list)
        }
    }
}
