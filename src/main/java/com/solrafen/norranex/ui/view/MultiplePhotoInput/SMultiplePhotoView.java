/*
 * Implements the contract's View as a FrameLayout that stacks a horizontal RecyclerView with a
 * centred progress bar. The presenter sets the drawable factory and view mode and then calls init,
 * which picks the adapter. Until then, photo lists are dropped and the flags are only stored. User
 * actions go to the presenter: the add cell, photo taps, dialog choices and permission reports.
 * External screens start on the hosting Activity with request codes the presenter supplies, and
 * their results return through onActivityResult. The view also keeps the last value it was given
 * or told of, for getValue.
 */
package com.solrafen.norranex.ui.view.MultiplePhotoInput;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.norranex.forms.R;
import com.solrafen.norranex.config.values.SPhotoSetValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.WaitActivityResult;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.List;

import norranex.store2phone.com.permissiondispatcher.PermissionDialog;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

/**
 * Photo set input of the classic forms: a horizontal strip of thumbnails, led by an "add" cell
 * when photos may be added. The context must be the hosting Activity.
 */
public class SMultiplePhotoView extends FrameLayout implements SView, MultiplePhotoContract.View,
        WaitActivityResult, PhotoSetRecyclerAdapter.OnPhotoClickListener,
        AddingPhotoSetRecyclerAdapter.OnPhotoAddingListener {

    private final RecyclerView recyclerView;
    private final ProgressBar progressBar;
    private MultiplePhotoContract.Presenter presenter;
    private DrawableFactory drawableFactory;
    private PhotoSetRecyclerAdapter adapter;
    /**
     * Adding is the default, so a view initialised without setViewMode shows the add cell as long
     * as a drawable factory is set.
     */
    private int viewMode = MultiplePhotoContract.VIEW_MODE_ADDING;
    /**
     * Stored because setRequired may be called before init creates the adapter. init then applies
     * it.
     */
    private boolean required;
    private String controlId;
    /**
     * Holds the last value passed to setValue or reported by the presenter.
     */
    private SPhotoSetValue value;

    public SMultiplePhotoView(Context context) {
        super(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        // The progress bar is added after the list, so it draws above the thumbnails while photos
        // are processed.
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void init() {
        // One builder is shared by the adapter, which clones it for each load. Cells show a plain
        // colour while loading and another on failure.
        RequestBuilder requestBuilder = Glide.with(this)
                .asDrawable()
                .centerCrop()
                .placeholder(R.color.placeholder_color)
                .error(R.color.error_color);
        // The add cell needs the factory's action drawable, so without a factory even adding mode
        // falls back to the read-only adapter.
        if (viewMode == MultiplePhotoContract.VIEW_MODE_ADDING && drawableFactory != null) {
            adapter = new AddingPhotoSetRecyclerAdapter(this, requestBuilder, this,
                    drawableFactory.getActionDrawable(getContext()));
        } else {
            adapter = new PhotoSetRecyclerAdapter(this, requestBuilder);
        }
        // Applies the enabled and required flags that were set before the adapter existed.
        adapter.setEnabled(isEnabled());
        adapter.setRequired(required);
        if (drawableFactory != null) {
            setBackground(drawableFactory.getBackgroundDrawable(getContext()));
        }
        int padding = getResources().getDimensionPixelSize(R.dimen.multiple_photo_padding);
        // Fixed padding from resources replaces any padding set before init.
        setPadding(padding, padding, padding, padding);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setPresenter(MultiplePhotoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setDrawableFactory(DrawableFactory drawableFactory) {
        this.drawableFactory = drawableFactory;
    }

    @Override
    public void setViewMode(int mode) {
        viewMode = mode;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Before init there is no adapter, and init later copies isEnabled() into the adapter.
        if (adapter != null) {
            adapter.setEnabled(enabled);
        }
    }

    @Override
    public void setRequired(boolean required) {
        this.required = required;
        if (adapter != null) {
            adapter.setRequired(required);
        }
    }

    @Override
    public void showPhotoItem(List<?> photoItems) {
        // Photos shown before init are dropped. The presenter's init calls showValue after
        // view.init, so the first value still reaches the adapter.
        if (adapter != null) {
            adapter.setItems(photoItems);
        }
    }

    @Override
    public void clearAll() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(GONE);
    }

    @Override
    public void showError(int resId) {
        showError(getContext().getString(resId));
    }

    @Override
    public void showError(String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showActionDialog(List<?> items) {
        // Rows keep the order of items, so the clicked index "which" maps back to the same
        // SelectionItems id.
        CharSequence[] names = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = ((MultiplePhotoContract.SelectionItems) items.get(i)).getName();
        }
        new AlertDialog.Builder(getContext())
                .setItems(names, (dialog, which) ->
                        presenter.actionChosen(((MultiplePhotoContract.SelectionItems) items.get(which)).getId()))
                .setCancelable(true)
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .create()
                .show();
    }

    @Override
    public void checkPermissions(String... permission) {
        // Casts the context to RxPermissionDispatcherActivity and sends the report to
        // processPermissionReport.
        new RxPermissionDispatcher((RxPermissionDispatcherActivity) getContext())
                .requestReport(permission)
                .subscribe(report -> presenter.processPermissionReport(report));
    }

    @Override
    public boolean checkNeedShowingRationale(String permission) {
        return RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) getContext(), permission);
    }

    @Override
    public void showRationaleForPermission() {
        // Shows an explanation with a button that opens the system settings, the only way left to
        // grant a permission denied for good.
        PermissionDialog.Builder.withContext(getContext())
                .setMessage("These permissions are necessary for you to be able to add photos to the input.")
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build()
                .showExplanation();
    }

    @Override
    public void openCamera(int requestCode, File file) {
        // A FileProvider content URI for the file is set as EXTRA_OUTPUT, and FileUtils grants
        // access to it on this intent so the camera app can write the photo.
        Uri photoUri = FileUtils.convertUriForFileProvider(getContext(), file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        FileUtils.grantUriPermissionForFileProvider(getContext(), photoUri, intent);
        Activity activity = (Activity) getContext();
        // With no camera app, resolveActivity returns null and a toast is shown instead of
        // starting the intent.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(activity, "Camera not found on device", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void openLibrary(int requestCode) {
        // The Matisse picker allows images only, numbers selections up to 100, is locked to
        // portrait and uses GlideEngine for its images. The result comes back under requestCode.
        Matisse.from((Activity) getContext())
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(100)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .imageEngine(new GlideEngine())
                .forResult(requestCode);
    }

    @Override
    public void openCloud(int requestCode) {
        Activity activity = (Activity) getContext();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Allowing multiple picks lets a source return several images as ClipData, which the
        // presenter's pickedUris reads.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // A chooser asks the user which source to use on every call, instead of going straight to
        // one default source.
        Intent chooser = Intent.createChooser(intent, "Select Picture");
        if (chooser.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(chooser, requestCode);
        } else {
            Toast.makeText(activity, "No image sources found on device", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showAlbum(int requestCode, Bundle extra) {
        Intent intent = new Intent(getContext(), FullScreenImageGalleryActivity.class);
        // The presenter's extras pass straight through. The request code marks the result as the
        // album type, so the gallery's kept photos replace the set.
        intent.putExtras(extra);
        ((Activity) getContext()).startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPhotoClick(int position) {
        presenter.showPhotoItemInFullScreen(position);
    }

    @Override
    public void onAddPhoto() {
        presenter.addNewPhotoItem();
    }

    @Override
    public boolean onActivityResult(SBundle bundle) {
        return presenter.onActivityResult(bundle);
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
        // The presenter reports changes; the view keeps the last value for getValue.
        presenter.setSViewListener(new SViewListener() {
            @Override
            public boolean wantReceive() {
                return true;
            }

            @Override
            public void onValueChanged(SValue val) {
                // The cached value is updated before forwarding, so a listener that calls getValue
                // sees the new value.
                value = (SPhotoSetValue) val;
                // With a null or uninterested outer listener, the cached value is still updated.
                if (viewListener != null && viewListener.wantReceive()) {
                    viewListener.onValueChanged(val);
                }
            }
        });
    }

    @Override
    public SValue getValue() {
        // Returns the held value cloned for this view's control id, or null before any value has
        // been set or reported.
        return value != null ? value.clone(getControlId()) : null;
    }

    @Override
    public void setValue(SValue value) {
        // The value must be an SPhotoSetValue or null, and the presenter turns null into an empty
        // value.
        this.value = (SPhotoSetValue) value;
        presenter.setValue(this.value);
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public String getControlId() {
        // An id from setControlId takes precedence, and otherwise the input's id comes through the
        // presenter.
        return controlId != null ? controlId : presenter.getControlId();
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }
}
