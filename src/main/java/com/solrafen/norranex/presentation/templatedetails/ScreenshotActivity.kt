/*
 * Shows a list of screenshot image strings in a swipeable ViewPager, opened at a chosen page and
 * titled with a template name. Callers build the launch Intent with intentFor. onCreate reads the
 * list, page and name back from that Intent, or after recreation from the saved bundle, which
 * onSaveInstanceState fills under the same three keys. The lateinit fields are assigned in
 * onCreate, which must run before onSaveInstanceState reads them.
 */
package com.solrafen.norranex.presentation.templatedetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.norranex.R.id.screenshot_pager
import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.setupActionBar

class ScreenshotActivity : AppCompatActivity() {

    /**
     * Page to open on. It stays 0 unless the Intent or saved state supplies another value.
     */
    private var position: Int = 0
    lateinit var templateName: String
    lateinit var images: ArrayList<String>
    lateinit var adapter: ScreenshotGalleryAdapter

    private fun initToolbar(title: String) {
        setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            this.title = title
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screenshot)

        // A saved bundle wins over the Intent, so the page the user swiped to survives recreation.
        // The Intent would still hold the original start position.
        if (savedInstanceState != null) {
            images = savedInstanceState.getStringArrayList(IMG_ARRAY_KEY)!!
            position = savedInstanceState.getInt(POSITION_KEY)
            templateName = savedInstanceState.getString(NAME_KEY)!!
        } else {
            // The image list and name extras are required, and !! throws NullPointerException if
            // they are absent. A missing position falls back to 0.
            images = intent.getStringArrayListExtra(IMG_ARRAY_KEY)!!
            position = intent.getIntExtra(POSITION_KEY, 0)
            templateName = intent.getStringExtra(NAME_KEY)!!
        }
        initToolbar(templateName)

        adapter = ScreenshotGalleryAdapter(layoutInflater, Glide.with(this), images)
        findViewById<ViewPager>(screenshot_pager).adapter = adapter
        // Set after the adapter is attached so the pager has pages to select. For example,
        // position 3 opens on the fourth image.
        findViewById<ViewPager>(screenshot_pager).currentItem = position
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(IMG_ARRAY_KEY, images)
        // Saves the page now shown, not the launch position. If the user swipes to page 2 and
        // rotates, the screen reopens on page 2.
        outState.putInt(POSITION_KEY, findViewById<ViewPager>(screenshot_pager).currentItem)
        outState.putString(NAME_KEY, templateName)
    }

    /**
     * The toolbar up arrow acts like the back button and returns to whatever launched this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {

        private const val IMG_ARRAY_KEY = "images_string_array_key"
        private const val POSITION_KEY = "position_key"
        private const val NAME_KEY = "template_name_key"

        /**
         * The keys must match those read in onCreate. The image list goes in as a Serializable
         * ArrayList extra, which getStringArrayListExtra reads back.
         */
        fun intentFor(context: Context, images: ArrayList<String>, position: Int, templateName: String): Intent {
            return Intent(context, ScreenshotActivity::class.java).apply {
                putExtra(IMG_ARRAY_KEY, images)
                putExtra(POSITION_KEY, position)
                putExtra(NAME_KEY, templateName)
            }
        }
    }
}
