/*
 * Hosts a search screen that reports to its caller whether an app was copied. The launch intent
 * carries the query and category extras, which are handed to a SearchFragment on first creation.
 * The fragment calls onCopyApp through its listener interface, which switches the stored result to
 * OK. That result survives recreation through the saved state and is sent with setResult when the
 * user leaves by back or up navigation.
 */
package com.solrafen.norranex.presentation.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.norranex.forms.R

class SearchActivity : AppCompatActivity(), SearchFragment.OnFragmentInteractionListener {

    companion object {
        /**
         * The extra keys must match those read in onCreate; any extra missing there reaches the
         * fragment as null.
         */
        fun intentFor(context: Context, query: String, categoryId: String, categoryName: String): Intent {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("key_query", query)
            intent.putExtra("key_category_id", categoryId)
            intent.putExtra("key_category_name", categoryName)
            return intent
        }
    }

    // Result reported to the caller when this screen closes; becomes OK once an app was copied.
    private var activityResult = Activity.RESULT_CANCELED

    override fun onCopyApp() {
        activityResult = Activity.RESULT_OK
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // On first creation a SearchFragment is built from the launch extras; after recreation
        // the restored one is kept.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container, SearchFragment.newInstance(
                        intent.getStringExtra("key_query"),
                        intent.getStringExtra("key_category_id"),
                        intent.getStringExtra("key_category_name")
                    )
                )
                .commit()
        } else {
            // Keeps a copy made before recreation from being lost; if the key is absent, the
            // current cancelled default stays.
            activityResult = savedInstanceState.getInt("key_activity_result", activityResult)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("key_activity_result", activityResult)
    }

    /**
     * Routes the up arrow through the same back path, so the result is set before finishing.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // The result is set before finish so the caller receives it.
        setResult(activityResult)
        finish()
    }
}
