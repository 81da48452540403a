/*
 * A form control that shows a horizontal strip of photos with an add button and hands every
 * decision to a MultiplePhotoPresenter, acting as that presenter's view. The presenter calls back
 * here to show loading, dialogs and items, and to launch the camera, a document picker, a Matisse
 * library picker or the full-screen gallery through startActivityForResult on the host Activity.
 * Results come back through onActivityResult and go straight to the presenter. The constructor
 * inflates the layout, wraps it in a container and creates the presenter. init() must run
 * afterwards to attach the layout manager, decoration, adapter and touch listener; until then
 * every adapter call does nothing.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norranex.forms.R
import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.config.controls.MultiplePhotoInput
import com.solrafen.norranex.config.values.SPhotoSetValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.GObservable
import com.solrafen.norranex.groupcontrol.container.BaseViewContainer
import com.solrafen.norranex.groupcontrol.container.GViewContainer
import com.solrafen.norranex.groupcontrol.container.HorizontalContainer
import com.solrafen.norranex.groupcontrol.container.VerticalContainer
import com.solrafen.norranex.groupcontrol.simpleview.StateListConstraintLayout
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.imageloader.GlideApp
import com.solrafen.norranex.interfaces.SViewListener
import com.solrafen.norranex.ui.itemDecorations.BothSidesOfOffsetItemDecoration
import com.solrafen.norranex.ui.validation.CompoundValidation
import com.solrafen.norranex.ui.validation.ValidationsFactory
import com.solrafen.norranex.ui.view.MultiplePhotoInput.DrawableFactory
import com.solrafen.norranex.ui.view.MultiplePhotoInput.FullScreenImageGalleryActivity
import com.solrafen.norranex.ui.view.MultiplePhotoInput.GlideEngine
import com.solrafen.norranex.ui.view.MultiplePhotoInput.MultiplePhotoContract
import com.solrafen.norranex.ui.view.MultiplePhotoInput.MultiplePhotoPresenter
import com.solrafen.norranex.ui.view.MultiplePhotoInput.PhotoSetRecyclerAdapter
import com.solrafen.norranex.ui.view.SBundle
import com.solrafen.norranex.ui.view.WaitActivityResult
import com.solrafen.norranex.utils.FileUtils
import com.solrafen.norranex.utils.RxPermissionDispatcherCustom
import com.solrafen.norranex.utils.Utils
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File

import norranex.store2phone.com.permissiondispatcher.PermissionDialog
import norranex.store2phone.com.permissiondispatcher.PermissionsReport
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity

import timber.log.Timber

/**
 * The Rx subscription made in checkPermissions is not kept, so the lint check for an ignored
 * result is silenced for the class.
 */
@SuppressLint("CheckResult")
class MultiplePhotoController(
        context: Context,
        input: MultiplePhotoInput,
        theme: GcTheme,
        label: String
) : ViewController,
        MultiplePhotoContract.View,
        PhotoSetRecyclerAdapter.OnPhotoClickListener,
        RecyclerView.OnItemTouchListener,
        WaitActivityResult, View.OnClickListener, GObservable {

    private val controlId: String
    private val context: Context
    private val validation = CompoundValidation()
    private val presenter: MultiplePhotoContract.Presenter
    /**
     * Created in init(), so it is null before that, and every use goes through a null-safe call.
     */
    private var adapter: PhotoSetRecyclerAdapter? = null
    private val contentView: StateListConstraintLayout
    private val container: GViewContainer
    private val recyclerView: RecyclerView
    private val progressBar: ProgressBar
    private val buttonAdd: ImageView
    /**
     * Holds the last value given to setRequired, so a repeated call with the same value returns
     * before touching any view.
     */
    private var needRequiredState = false
    /**
     * Read only by createAdapter, so setViewMode changes the adapter only when it is called before
     * init().
     */
    private var viewMode = MultiplePhotoContract.VIEW_MODE_ADDING

    init {
        this.context = context
        this.controlId = input.controlId
        // Only required inputs get an emptiness check; for other inputs the compound validation
        // stays empty.
        if (input.isRequired) validation.add(ValidationsFactory.empty())

        val inflater = LayoutInflater.from(context)
        // Inflated without a parent; it joins the hierarchy only through the BaseViewContainer
        // built below. The cast is needed for setRequired later.
        contentView = inflater.inflate(R.layout.multiple_photo_content, null, false) as StateListConstraintLayout
        contentView.setBackgroundResource(theme.contentBackgroundRes)
        // The !! makes construction fail at once if the layout lacks this id; the same holds for
        // the progress bar and the add button.
        recyclerView = contentView.findViewById<RecyclerView>(R.id.multiple_photo_recycler_view)!!
        recyclerView.isNestedScrollingEnabled = false
        progressBar = contentView.findViewById<ProgressBar>(R.id.multiple_photo_progress_bar)!!
        buttonAdd = contentView.findViewById<ImageView>(R.id.button_add)!!
        buttonAdd.imageTintList = ColorStateList.valueOf(theme.iconTintColor)
        buttonAdd.setOnClickListener(this)
        // The theme decides whether the label sits in a vertical or horizontal container, and both
        // wrap the same content view.
        container = if (theme.isVerticalContainer) {
            VerticalContainer(context, theme, BaseViewContainer(contentView))
        } else {
            HorizontalContainer(context, theme, BaseViewContainer(contentView))
        }
        container.setLabel(label)

        // The presenter is built after every view field is assigned, so callbacks made during its
        // init find recyclerView, progressBar and buttonAdd ready, while adapter is still null.
        presenter = MultiplePhotoPresenter(input, this)
        val scale = 1.0
        (presenter as MultiplePhotoPresenter).init(NorranexApplication.getAppTheme(), scale)
    }

    override fun getView(): View {
        // The `view` property used throughout this class is this container, not contentView, so
        // enabling and touch blocking act on the container.
        return container as View
    }

    override fun init() {
        recyclerView.setHasFixedSize(true)

        val layoutManager = createLayoutManager()
        recyclerView.layoutManager = layoutManager
        val paddingAround = context.resources.getDimensionPixelSize(R.dimen.multiple_photo_padding)
        val decoration = BothSidesOfOffsetItemDecoration(paddingAround, 1)
        recyclerView.addItemDecoration(decoration)
        adapter = createAdapter()
        recyclerView.adapter = adapter
        // Registering this class lets onInterceptTouchEvent block the list while the control is
        // disabled.
        recyclerView.addOnItemTouchListener(this)
    }

    private fun createAdapter(): PhotoSetRecyclerAdapter {
        // One request builder is shared by all items: images are center-cropped, with a color
        // placeholder while loading and a color on failure.
        val options = GlideApp.with(view)
                .asDrawable()
                .centerCrop()
                .placeholder(R.color.placeholder_color)
                .error(R.color.error_color)

        when (viewMode) {
            MultiplePhotoContract.VIEW_MODE_READ_ONLY -> return PhotoSetRecyclerAdapter(this, options)
            MultiplePhotoContract.VIEW_MODE_ADDING -> return PhotoSetRecyclerAdapter(this, options)
            else -> return PhotoSetRecyclerAdapter(this, options)
        }
    }

    private fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    override fun onClick(view: View?) {
        // Only the add button is registered with this listener, so every click here asks the
        // presenter for a new photo.
        presenter.addNewPhotoItem()
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

    }

    override fun onPhotoClick(position: Int) {
        presenter.showPhotoItemInFullScreen(position)
    }

    override fun setSViewListener(listener: SViewListener) {
        presenter.setSViewListener(listener)
    }

    override fun getControlId(): String {
        return controlId
    }

    override fun onDestroy() {
    }

    override fun showError(resId: Int) {
        // Resolves the resource first, then shows it through the string overload as a long toast.
        showError(context.getString(resId))
    }

    override fun showError(error: String?) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
    }

    /**
     * Explains why permissions are needed and offers an open-settings button, with button texts
     * looked up through Utils.getLocalString.
     */
    override fun showRationaleForPermission() {
        PermissionDialog.Builder.withContext(context)
                .setMessage("These permissions are necessary for you to be able to add photos to the input.")
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build()
                .showExplanation()
    }

    override fun openCamera(requestCode: Int, file: File?) {
        // The presenter must pass a file; it becomes a FileProvider URI, and the grant lets the
        // camera app write the photo into it.
        val photoURI = FileUtils.convertUriForFileProvider(context, file!!)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        FileUtils.grantUriPermissionForFileProvider(context, photoURI, intent)

        val activity = context as Activity
        // Checking resolveActivity first means a device without a camera app gets a toast instead
        // of a failed launch.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivityForResult(intent, requestCode)
        } else {
            Toast.makeText(context, "Camera not found on device", Toast.LENGTH_SHORT).show()
        }
    }

    override fun openCloud(requestCode: Int) {
        val activity = context as Activity
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // Allows several images in one pick, and the openable category limits results to content
        // that can be opened as a stream.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        val chooserIntent = Intent.createChooser(intent, "Select Picture")
        if (chooserIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivityForResult(chooserIntent, requestCode)
        } else {
            Timber.e("No image sources found on device")
            Toast.makeText(activity, "No image sources found on device", Toast.LENGTH_LONG).show()
        }
    }

    override fun openLibrary(requestCode: Int) {
        // Images only, numbered selection, up to 100 at once, portrait orientation, loaded with
        // Glide; the result arrives in the host Activity under requestCode.
        Matisse.from(context as Activity)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(100)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .imageEngine(GlideEngine())
                .forResult(requestCode)
    }

    override fun showAlbum(requestCode: Int, extra: Bundle) {
        // The presenter supplies the extras, and the gallery's result comes back under requestCode
        // like the pickers.
        val acitivityIntent = Intent(context, FullScreenImageGalleryActivity::class.java)
        acitivityIntent.putExtras(extra)
        (context as Activity).startActivityForResult(acitivityIntent, requestCode)
    }

    override fun checkNeedShowingRationale(permission: String?): Boolean {
        return RxPermissionDispatcher.shouldShowRequestPermissionRationale(context as Activity, permission)
    }

    override fun setPresenter(presenter: MultiplePhotoContract.Presenter) {
    }

    override fun checkPermissions(vararg permission: String) {
        // The context must be an RxPermissionDispatcherActivity; the report reaches the presenter
        // asynchronously whenever the request completes.
        val activity = context as RxPermissionDispatcherActivity
        RxPermissionDispatcherCustom(activity).requestReport(*permission)
                .subscribe { report: PermissionsReport ->
                    presenter.processPermissionReport(report)
                }
    }

    override fun showActionDialog(items: List<*>) {
        // Every item must be a SelectionItems. Its name becomes the row label, and the tapped
        // index maps back into the same list to send that item's id. Cancel closes the dialog
        // without calling the presenter.
        val itemsNames = arrayOfNulls<CharSequence>(items.size)
        items.forEachIndexed { i, s -> itemsNames[i] = (s as MultiplePhotoContract.SelectionItems).name }
        val listener = DialogInterface.OnClickListener { _, which ->
            presenter.actionChosen((items[which] as MultiplePhotoContract.SelectionItems).id)
        }
        val cancelBtn = Utils.getLocalString("cancelButton", "Cancel")
        AlertDialog.Builder(context)
                .setItems(itemsNames, listener)
                .setCancelable(true)
                .setNegativeButton(cancelBtn, null)
                .create()
                .show()
    }

    override fun setValue(sValue: SValue) {
        // Only an SPhotoSetValue is accepted; the presenter decides what is shown from it.
        presenter.setValue(sValue as SPhotoSetValue)
    }

    override fun clearAll() {
        // Empties only the adapter's list, and does nothing before init().
        adapter?.clear()
    }

    override fun onActivityResult(bundle: SBundle?): Boolean {
        // Returns whatever the presenter reports, so the caller learns whether this result was
        // handled here.
        return presenter.onActivityResult(bundle)
    }

    override fun setEnabled(enabled: Boolean) {
        // Setting the container's enabled flag also controls onInterceptTouchEvent, which reads
        // the same flag.
        if (enabled == view.isEnabled) return
        view.isEnabled = enabled
        adapter?.setEnabled(enabled)
    }

    override fun setRequired(required: Boolean) {
        if (needRequiredState == required) return
        needRequiredState = required
        contentView.setRequired(needRequiredState)
        adapter?.setRequired(needRequiredState)
        // Refreshing the drawable state makes state-list backgrounds redraw with the new required
        // flag.
        view.refreshDrawableState()
    }

    override fun showLoading() {
        // The list and the spinner take turns, so only one of them is visible at a time.
        recyclerView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        progressBar.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    override fun setDrawableFactory(drawableFactory: DrawableFactory?) {
    }

    override fun showPhotoItem(photoItems: List<*>) {
        // Items pass through untyped; the adapter interprets them.
        adapter?.setItems(photoItems)
    }

    override fun setViewMode(mode: Int) {
        viewMode = mode
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
    }

    // Swallow touches on the photo list while the control is disabled
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Returning true makes the RecyclerView send the gesture to onTouchEvent, which ignores
        // it, so neither items nor scrolling respond.
        return !view.isEnabled
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

}
