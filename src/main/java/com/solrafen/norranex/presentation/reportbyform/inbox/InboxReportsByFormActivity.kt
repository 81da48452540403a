package com.solrafen.norranex.presentation.reportbyform.inbox

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norranex.forms.R
import com.solrafen.norranex.presentation.reportbyform.BaseReportsByFormActivity
import com.solrafen.norranex.presentation.util.replaceFragmentInActivity
import com.solrafen.norranex.presentation.workplace.reports.inbox.InboxReportsTabFragment

class InboxReportsByFormActivity : BaseReportsByFormActivity() {

    companion object {
        /**
         * The four keys must match the strings read in onCreate and in the base class.
         */
        fun intentFor(context: Context, formId: Long, formName: String, appOwnerId: String, fromUserId: String): Intent {
            return Intent(context, InboxReportsByFormActivity::class.java).apply {
                putExtra("form_id_key", formId)
                putExtra("form_name_key", formName)
                putExtra("app_owner_id_key", appOwnerId)
                putExtra("from_user_id_key", fromUserId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The base call inflates the layout first, so the container exists before the fragment
        // lookup.
        super.onCreate(savedInstanceState)

        //Check current fragment in container. If there are no fragments - create new form fragment
        var inboxReportsTabFragment =
                supportFragmentManager.findFragmentById(R.id.fragment_container) as InboxReportsTabFragment?

        if (inboxReportsTabFragment == null) {
            // showMenu = false is passed to the fragment so it keeps its menu hidden on this
            // screen.
            inboxReportsTabFragment = InboxReportsTabFragment.newInstance(
                appOwnerId = intent.extras?.getString("app_owner_id_key"),
                formId = intent.extras?.getLong("form_id_key"),
                fromUserId = intent.extras?.getString("from_user_id_key"),
                showMenu = false
            )

            //If fragment == null - we have to attach new one
            replaceFragmentInActivity(inboxReportsTabFragment, R.id.fragment_container)
        }
    }

}
