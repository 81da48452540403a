package com.solrafen.norranex.presentation.reportbyform.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norranex.forms.R
import com.solrafen.norranex.presentation.reportbyform.BaseReportsByFormActivity
import com.solrafen.norranex.presentation.util.replaceFragmentInActivity
import com.solrafen.norranex.presentation.workplace.reports.my.MyReportsTabFragment

class MyReportsByFormActivity: BaseReportsByFormActivity() {
    companion object {
        /**
         * The keys written here are the same strings that onCreate and the base class read back.
         */
        fun intentFor(context: Context, formId: Long, formName: String, appOwnerId: String, fromUserId: String): Intent {
            return Intent(context, MyReportsByFormActivity::class.java).apply {
                putExtra("form_id_key", formId)
                putExtra("form_name_key", formName)
                putExtra("app_owner_id_key", appOwnerId)
                putExtra("from_user_id_key", fromUserId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // The base class sets the content view, which has to happen before the container is
        // searched.
        super.onCreate(savedInstanceState)

        // Check current fragment in container. If there are no fragments - create new form fragment
        var fragment =
                supportFragmentManager.findFragmentById(R.id.fragment_container) as MyReportsTabFragment?

        if (fragment == null) {
            // Unlike the inbox screen, no showMenu flag is passed, so the fragment's own default
            // applies.
            fragment = MyReportsTabFragment.newInstance(
                appOwnerId = intent.extras?.getString("app_owner_id_key"),
                formId = intent.extras?.getLong("form_id_key"),
                fromUserId = intent.extras?.getString("from_user_id_key")
            )

            // If fragment == null - we have to attach new one
            replaceFragmentInActivity(fragment, R.id.fragment_container)
        }

    }
}
