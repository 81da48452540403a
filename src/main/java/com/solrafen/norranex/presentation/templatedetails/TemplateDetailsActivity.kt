/*
 * Shows one template's title, category, description, rounded icon and a horizontal screenshot
 * list, all read from the launching Intent. From there the user can preview the template, read
 * more, open a screenshot, or copy the template to their account. onCreate unwraps the template
 * and category name that intentFor stored, then wires every click listener. "Use now" checks
 * connectivity, sends anonymous users to authentication and otherwise runs copyForm, whose request
 * lives in compositeDisposable so onDestroy can cancel it. The copy outcome is kept in _copyResult
 * and handed to setResult when the user backs out.
 */
package com.solrafen.norranex.presentation.templatedetails

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.norranex.forms.R
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.datalayer.local.entities.Template
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.imageloader.GlideApp
import com.solrafen.norranex.presentation.StartActivity
import com.solrafen.norranex.presentation.authentication.AuthenticationActivity
import com.solrafen.norranex.presentation.forms.linear.LineralFormForTemplateActivity
import com.solrafen.norranex.presentation.util.CopyForm
import com.solrafen.norranex.presentation.util.extension.ItemOffsetDecoration
import com.solrafen.norranex.utils.ActivityUtils.ActivityUtils
import com.solrafen.norranex.utils.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.parceler.Parcels

import com.norranex.R as NorranexR

class TemplateDetailsActivity : AppCompatActivity() {

    /**
     * Starts at 0, which equals RESULT_CANCELED, and becomes RESULT_OK only in copyForm's success
     * callback.
     */
    private var _copyResult = 0
    /**
     * When this equals RESULT_OK, going back restarts through StartActivity instead of finishing
     * with _copyResult.
     */
    private var _loginResult = 0

    /**
     * Assigned in onCreate before any listener that reads it can run.
     */
    private lateinit var template: Template
    /**
     * Stays empty when the category extra is absent, so the category TextView shows no text.
     */
    private var categoryName = ""
    private val compositeDisposable = CompositeDisposable()

    companion object {
        private const val EXTRA_TEMPLATE = "key_template"
        private const val EXTRA_CATEGORY_NAME = "key_category_name"

        // The two keys must match the ones onCreate reads; the template is wrapped with Parcels
        // because onCreate unwraps it with Parcels.
        fun intentFor(context: Context, template: Template, categoryName: String): Intent =
                Intent(context, TemplateDetailsActivity::class.java)
                        .putExtra(TemplateDetailsActivity.EXTRA_TEMPLATE, Parcels.wrap(template))
                        .putExtra(TemplateDetailsActivity.EXTRA_CATEGORY_NAME, categoryName)
    }

    private fun copyForm() {
        val templateId = template.id
        val title = template.title
        // The user id is sent to the server as a string.
        val userId = NorranexFormsUserCredentialsProvider().getUserInfo().id.toString()
        // Every outcome of the copy must dismiss this dialog, so both the success and error
        // callbacks call dismiss, and so does disposing the copy in onDestroy.
        val progressDialog = ProgressDialog.show(this@TemplateDetailsActivity, null, resources.getString(R.string.please_wait))

        // The request runs on the io scheduler and its callbacks run on the main thread, so the
        // dialog and Toast are touched on the UI thread.
        compositeDisposable.add(ServerApiImpl().copyFormAndTemplates(templateId, title, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { progressDialog.dismiss() }
                .subscribe(Consumer {
                    progressDialog.dismiss()
                    Toast.makeText(this@TemplateDetailsActivity, resources.getString(R.string.template_copy_success), Toast.LENGTH_LONG).show()
                    // Only a success changes the result, so an earlier success is still reported
                    // after a later failure.
                    _copyResult = RESULT_OK
                }, Consumer<Throwable> {
                    progressDialog.dismiss()
                    showError(it)
                }))
    }

    /**
     * Shows the throwable's message in a plain alert that has no buttons.
     */
    internal fun showError(e: Throwable) {
        AlertDialog.Builder(this)
                .setMessage(e.message)
                .create()
                .show()
    }

    override fun onBackPressed() {
        if (_loginResult == RESULT_OK) {
            // This starts the restart intent without calling finish, so this activity is not
            // closed here.
            startActivity(StartActivity.restartIntent(this))
        } else {
            setResult(_copyResult)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template_details)
        setSupportActionBar(findViewById<Toolbar>(NorranexR.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        template = Parcels.unwrap<Template>(intent.getParcelableExtra(TemplateDetailsActivity.EXTRA_TEMPLATE))
        // A missing category extra falls back to an empty string.
        categoryName = intent.getStringExtra(TemplateDetailsActivity.EXTRA_CATEGORY_NAME) ?: ""

        findViewById<View>(NorranexR.id.preview).setOnClickListener {
            // Opens the template as a form by its id converted to Long, passing its title.
            startActivity(LineralFormForTemplateActivity.intentFor(this, template.id.toLong(), template.title, true))
        }
        findViewById<View>(NorranexR.id.use_now).setOnClickListener {
            // Connectivity is checked first, so neither authentication nor the copy starts while
            // offline.
            if (!Utils.isConnected()) {
                ActivityUtils.showNoConnectionAlert(this)
                return@setOnClickListener
            }

            val currentUser = NorranexFormsUserCredentialsProvider().getUserInfo()

            if (currentUser.isAnonymous()) {
                // An anonymous user is sent to authentication with the template id and title
                // wrapped in CopyForm, and no copy happens here.
                startActivity(AuthenticationActivity.intentFor(this, CopyForm(template.id, template.title)))
            } else {
                copyForm()
            }
        }
        findViewById<TextView>(NorranexR.id.button_read_more).setOnClickListener { startActivity(TemplateDescriptionActivity.createIntent(this, template)) }

        val glide = GlideApp.with(this)

        val screenshotList = findViewById<RecyclerView>(NorranexR.id.screenshots)
        screenshotList.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        val offsetHoriz = screenshotList.getResources().getDimensionPixelSize(R.dimen.item_list_horizontal_offset)
        val offsetVert = screenshotList.getResources().getDimensionPixelSize(R.dimen.item_list_vertical_offset)
        // The offsets come from dimension resources in pixels and are applied to every screenshot
        // item.
        screenshotList.addItemDecoration(ItemOffsetDecoration(offsetHoriz, offsetVert))

        screenshotList.adapter = ScreenshotAdapter(glide, template.screenshots, object : ScreenshotAdapter.OnItemClickListener {
            override fun onItemClicked(position: Int) {
                // The screenshots are copied into a new ArrayList, with an empty list used when
                // template.screenshots is null.
                val screenshots = ArrayList(template.screenshots ?: emptyList())
                val intent = ScreenshotActivity.intentFor(this@TemplateDetailsActivity, screenshots, position, template.title)
                startActivity(intent)
            }
        })

        findViewById<TextView>(NorranexR.id.template_title).text = template.title
        findViewById<TextView>(NorranexR.id.category).text = categoryName
        findViewById<TextView>(NorranexR.id.description).text = template.description

        // Converts 8 dp to pixels; at a density of 2.0 this gives 16 px, and any fraction is
        // dropped by toInt.
        val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, resources.displayMetrics)

        glide
                .load(template.icon)
                .transform(RoundedCorners(radius.toInt()))
                .into(findViewById<ImageView>(NorranexR.id.template_icon))
                .waitForLayout()
                .clearOnDetach()
    }

    override fun onDestroy() {
        // Clearing drops a pending copy, which dismisses its dialog, so its callbacks never show a
        // Toast after this activity is gone; the container stays reusable.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The Up button runs the same result and restart logic as Back; returning true marks the
        // navigation as handled.
        onBackPressed()
        return true
    }
}
