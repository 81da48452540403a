package com.solrafen.norranex.presentation.contacts

/**
 * What ContactsAdapter reports back: a contact ticked or unticked, or the typed address (the
 * header row) picked.
 */
interface ContactSelectListener {
    fun onContactSelected(contact: Contact)

    fun onContactDeselected(contact: Contact)

    fun onHeaderSelected(header: String)
}
