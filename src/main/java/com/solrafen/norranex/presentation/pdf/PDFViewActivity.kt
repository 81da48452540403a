/*
 * Hosts the PDF viewer fragment for a URL and a name passed as intent extras, and adds toolbar
 * actions to download or share that report. Download and Share both turn the URL into a local file
 * through getLocalPath on an IO thread, then act on the main thread. Their subscriptions share one
 * CompositeDisposable that onDestroy clears. Before Android 10, Download first asks for storage
 * permission, and onRequestPermissionsResult calls it again once the permission is granted.
 */
package com.solrafen.norranex.presentation.pdf

import android.Manifest
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.norranex.forms.R
import com.solrafen.norranex.network.FileDownloader
import com.solrafen.norranex.presentation.util.replaceFragmentInActivity
import com.solrafen.norranex.presentation.util.setupActionBar
import com.solrafen.norranex.storage.InternalStorageProvider
import com.solrafen.norranex.utils.FileUtils

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import timber.log.Timber

class PDFViewActivity : AppCompatActivity() {

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pdf_layout)
        initToolbar(intent.getStringExtra("app_pdf_name"))
        // After recreation the fragment manager restores the existing fragment with its saved
        // state, so a new fragment is created and added only when the container holds none.
        var fragment: PDFViewFragment? = supportFragmentManager
                .findFragmentById(R.id.fragment_container) as PDFViewFragment?

        if (null == fragment) {
            // Both !! throw if the activity was started without the URL extra, so it has to be
            // launched with the intent from intentFor.
            val pdfUrl: String = intent.extras!!.getString("app_pdf_url")!!
            fragment = PDFViewFragment.newInstance(pdfUrl)
            replaceFragmentInActivity(fragment, R.id.fragment_container)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes a pending share or download so its callbacks never run against the finished
        // activity.
        compositeDisposable.clear()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.pdf_preview, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item returns true to consume the click; any other item goes to the default
        // handling.
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.download -> {
                download()
                true
            }
            R.id.share -> {
                share()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showError(throwable: Throwable) {
        Timber.e(throwable)
        Toast.makeText(this, throwable.message, Toast.LENGTH_SHORT)
                .show()
    }

    /**
     * Saves the local copy (the one Share sends) into the device's Downloads, named by the report:
     * through MediaStore from Android 10, as a file in the public Downloads folder before, which
     * needs the storage permission first.
     */
    private fun download() {
        // The check runs only below Android 10, where the copy goes to a plain file path. If the
        // request is denied, onRequestPermissionsResult does nothing and no download happens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), DOWNLOAD_REQUEST_CODE)
            return
        }
        // getLocalPath and this map both run on the IO scheduler set by subscribeOn, so the fetch
        // and the copy stay off the main thread. Any exception thrown inside map, such as a null
        // insert result, reaches showError.
        compositeDisposable.add(getLocalPath(intent.getStringExtra("app_pdf_url")!!)
                .map { file ->
                    val name = (intent.getStringExtra("app_pdf_name") ?: file.nameWithoutExtension) + ".pdf"
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val values = ContentValues().apply {
                            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                            put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                        }
                        // The insert creates the Downloads entry without a storage permission; the
                        // !! turns a null result into an error that goes to showError.
                        val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)!!
                        contentResolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
                    } else {
                        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        downloads.mkdirs()
                        // Passing overwrite as true replaces a file of the same name already in
                        // Downloads instead of failing.
                        file.copyTo(File(downloads, name), true)
                    }
                    // The display name is emitted so the success toast can show it.
                    name
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ Toast.makeText(this, getString(R.string.pdf_downloaded, it), Toast.LENGTH_SHORT).show() },
                        { showError(it) }))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked because one permission was requested. An empty results
        // array, as from a cancelled request, gives null and is ignored.
        if (requestCode == DOWNLOAD_REQUEST_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            download()
        }
    }

    private fun share() {
        val progress = ProgressDialog.show(this, null, getString(R.string.please_wait))
        progress.show()
        val single = getLocalPath(intent.getStringExtra("app_pdf_url")!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { progress.dismiss() }
        compositeDisposable.add(
                single.subscribe({ file ->
                    progress.dismiss()
                    // Inside apply, this is the intent, so the activity is passed as
                    // this@PDFViewActivity and the intent as this.
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "application/pdf"
                        val uri = FileUtils.convertUriForFileProvider(this@PDFViewActivity, file)
                        putExtra(Intent.EXTRA_STREAM, uri)
                        FileUtils.grantUriPermissionForFileProvider(this@PDFViewActivity, uri, this)
                    }
                    startActivity(Intent.createChooser(shareIntent, "Share with"))
                }, { throwable ->
                    progress.dismiss()
                    showError(throwable)
                })
        )
    }

    /**
     * The name extra may be missing, which leaves the title null. The up arrow enabled here
     * arrives as android.R.id.home and goes back.
     */
    private fun initToolbar(pdfName: String?) {
        setupActionBar(R.id.content_toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = pdfName
        }
    }

    private fun getLocalPath(pdfUrl: String): Single<File> {
        return Single.create { emitter: SingleEmitter<File> ->
            try {
                val file = if (pdfUrl.startsWith("file://")) {
                    File(Uri.parse(pdfUrl).path)
                } else {
                    val storage = InternalStorageProvider.getInstance().appStorage
                    storage.reports().newCachedFile(pdfUrl, "pdf", 2).apply {
                        if (!exists()) {
                            FileDownloader.download(pdfUrl, this)
                        }
                    }
                }
                // Emitting on a disposed emitter would send an error to RxJava's global handler,
                // so results are dropped once the subscriber is gone.
                if (!emitter.isDisposed) {
                    emitter.onSuccess(file)
                }
            } catch (t: Exception) {
                if (!emitter.isDisposed) {
                    emitter.onError(t)
                }
            }
        }
    }

    companion object {

        /**
         * Ties the permission request in download to its answer in onRequestPermissionsResult.
         */
        private const val DOWNLOAD_REQUEST_CODE = 121

        /**
         * Both extras are needed: onCreate, download and share read the URL with !!, and the name
         * becomes the toolbar title and the saved file name.
         */
        fun intentFor(context: Context, pdfUrl: String, pdfName: String): Intent {
            val intent = Intent(context, PDFViewActivity::class.java)
            intent.putExtra("app_pdf_url", pdfUrl)
            intent.putExtra("app_pdf_name", pdfName)
            return intent
        }
    }
}
