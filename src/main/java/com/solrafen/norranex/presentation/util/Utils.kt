package com.solrafen.norranex.presentation.util

import androidx.recyclerview.widget.DiffUtil
import com.solrafen.norranex.datalayer.local.entities.AutoSaveFormData
import com.solrafen.norranex.datalayer.local.entities.Form
import com.solrafen.norranex.datalayer.local.entities.InboxForm
import com.solrafen.norranex.datalayer.local.entities.InboxReport
import com.solrafen.norranex.datalayer.local.entities.Invitation
import com.solrafen.norranex.datalayer.local.entities.Report
import com.solrafen.norranex.datalayer.local.entities.Template

/**
 * The item callbacks of the paged lists: items are the same when their ids match, and unchanged
 * when they are equal (the data classes compare every property).
 */
object Utils {

    @JvmField
    val DIFF_CALLBACK_FORM = object : DiffUtil.ItemCallback<Form>() {
        override fun areItemsTheSame(oldItem: Form, newItem: Form) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Form, newItem: Form) = oldItem == newItem
    }

    @JvmField
    val DIFF_CALLBACK_INBOX_FORM = object : DiffUtil.ItemCallback<InboxForm>() {
        override fun areItemsTheSame(oldItem: InboxForm, newItem: InboxForm) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: InboxForm, newItem: InboxForm) = oldItem == newItem
    }

    @JvmField
    val DIFF_CALLBACK_REPORT = object : DiffUtil.ItemCallback<Report>() {
        override fun areItemsTheSame(oldItem: Report, newItem: Report) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Report, newItem: Report) = oldItem == newItem
    }

    @JvmField
    val DIFF_CALLBACK_INBOX_REPORT = object : DiffUtil.ItemCallback<InboxReport>() {
        override fun areItemsTheSame(oldItem: InboxReport, newItem: InboxReport) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: InboxReport, newItem: InboxReport) = oldItem == newItem
    }

    @JvmField
    val DIFF_CALLBACK_TEMPLATE = object : DiffUtil.ItemCallback<Template>() {
        override fun areItemsTheSame(oldItem: Template, newItem: Template) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Template, newItem: Template) = oldItem == newItem
    }

    @JvmField
    val DIFF_CALLBACK_INVITATION = object : DiffUtil.ItemCallback<Invitation>() {
        override fun areItemsTheSame(oldItem: Invitation, newItem: Invitation) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Invitation, newItem: Invitation) = oldItem == newItem
    }

    /**
     * AutoSaveFormData is not a data class, so it compares by reference: a reloaded row is rebound,
     * as a rename sets the new name on the shown instance before the update.
     */
    @JvmField
    val DIFF_CALLBACK_AUTO_SAVE_FORM_DATA = object : DiffUtil.ItemCallback<AutoSaveFormData>() {
        override fun areItemsTheSame(oldItem: AutoSaveFormData, newItem: AutoSaveFormData) =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: AutoSaveFormData, newItem: AutoSaveFormData) =
            oldItem == newItem
    }
}
