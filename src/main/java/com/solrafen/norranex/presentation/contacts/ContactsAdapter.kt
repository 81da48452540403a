/*
 * Rows are positional: when a header is set it takes position 0 and every contact moves down by
 * one, and getItemCount, getItemViewType and onBindViewHolder all apply that shift. Ticks are kept
 * in the adapter's own key set rather than in the contacts, so they survive row recycling and a
 * new contact list. A tick made by the user updates the set and tells the listener, while
 * setSelected updates it without telling the listener.
 */
package com.solrafen.norranex.presentation.contacts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norranex.forms.R
import com.solrafen.norranex.chips.util.LetterTileProvider

/**
 * The device contacts with an email address, each with a check box, under an optional header row
 * that offers the typed search text as an address. A contact is selected by the same key as its
 * chip, the hashCode of its email, so removing a chip can untick it through setSelected.
 */
class ContactsAdapter(
    private val listener: ContactSelectListener,
    private val letterTileProvider: LetterTileProvider
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var contacts: List<Contact> = emptyList()
    private var header: String? = null
    /**
     * Keys are email hashCodes widened to Long, so two emails with the same hash share one tick.
     */
    private val selectedIds = mutableSetOf<Long>()

    /**
     * Does not call notifyDataSetChanged, so the new list appears only after a later notify, such
     * as the ones in setHeader, removeHeader or setSelected.
     */
    fun setContacts(contacts: List<Contact>) {
        this.contacts = contacts
    }

    fun setHeader(header: String) {
        this.header = header
        notifyDataSetChanged()
    }

    fun removeHeader() {
        header = null
        notifyDataSetChanged()
    }

    /**
     * Only changes the tick; the listener is not told.
     */
    fun setSelected(id: Long, selected: Boolean) {
        if (selected) selectedIds.add(id) else selectedIds.remove(id)
        notifyDataSetChanged()
    }

    private fun hasHeader() = header != null

    /**
     * For example, 5 contacts give 6 rows with a header and 5 without.
     */
    override fun getItemCount() = contacts.size + if (hasHeader()) 1 else 0

    override fun getItemViewType(position: Int) =
        if (hasHeader() && position == 0) TYPE_HEADER else TYPE_CONTACT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HEADER) {
            HeaderViewHolder(inflater.inflate(R.layout.contact_header_item_layout, parent, false))
        } else {
            ContactViewHolder(inflater.inflate(R.layout.contact_item_layout, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            // Without a header text the row is left as it was bound before.
            val text = header ?: return
            holder.text.text = text
            holder.itemView.setOnClickListener { listener.onHeaderSelected(text) }
            return
        }
        // Skips the header row: with a header, position 3 shows contacts[2].
        val contact = contacts[position - if (hasHeader()) 1 else 0]
        // The same key that setSelected receives, so a tick set from outside matches this row.
        val key = contact.email.hashCode().toLong()
        val contactHolder = holder as ContactViewHolder
        // A contact without a name shows its email in both lines.
        contactHolder.name.text = contact.name ?: contact.email
        contactHolder.email.text = contact.email
        val thumbnail = contact.thumbnail
        if (thumbnail != null) {
            contactHolder.avatar.setImageURI(thumbnail)
        } else {
            // With no thumbnail the avatar is a round letter tile built from the name, or from the
            // email when the name is null.
            contactHolder.avatar.setImageBitmap(letterTileProvider.getCircularLetterTile(contact.name ?: contact.email))
        }
        // The old listener is removed before isChecked is set, so restoring a recycled row's tick
        // does not fire the previous contact's callback or report a change the user never made.
        contactHolder.checkBox.setOnCheckedChangeListener(null)
        contactHolder.checkBox.isChecked = selectedIds.contains(key)
        contactHolder.checkBox.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                selectedIds.add(key)
                listener.onContactSelected(contact)
            } else {
                selectedIds.remove(key)
                listener.onContactDeselected(contact)
            }
        }
        // A click anywhere on the row toggles the box, which runs the listener set above, so row
        // clicks and box clicks take the same path.
        contactHolder.itemView.setOnClickListener { contactHolder.checkBox.toggle() }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.contact_header_text)
    }

    class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: ImageView = itemView.findViewById(R.id.contact_avatar)
        val name: TextView = itemView.findViewById(R.id.contact_name)
        val email: TextView = itemView.findViewById(R.id.contact_email)
        val checkBox: CheckBox = itemView.findViewById(R.id.contact_check)
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_CONTACT = 1
    }
}
