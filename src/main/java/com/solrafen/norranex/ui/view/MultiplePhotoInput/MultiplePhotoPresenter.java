/*
 * Keeps one input's photo set and drives its view. init styles the view and chooses its mode, and
 * setValue replaces the held value. Each change is redrawn through showValue, and user-made
 * changes also reach the listener through valueChanged. Adding runs from addNewPhotoItem to
 * actionChosen, with a permission report first for the camera, and then to an external screen.
 * That screen is started with an ActivityResultBus request code whose bundle carries this
 * control's id and a result type, and onActivityResult uses that type to read the returned Intent.
 */
package com.solrafen.norranex.ui.view.MultiplePhotoInput;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.config.controls.MultiplePhotoInput;
import com.solrafen.norranex.config.themes.AppTheme;
import com.solrafen.norranex.config.themes.InputTheme;
import com.solrafen.norranex.config.themes.InputThemeFactory;
import com.solrafen.norranex.config.values.SPhotoSetValue;
import com.solrafen.norranex.imageloader.Photo;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import id.zelory.compressor.Compressor;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import norranex.store2phone.com.permissiondispatcher.PermissionsReport;
import timber.log.Timber;

/**
 * Keeps the photo set of a MultiplePhotoInput. New photos come from the camera, the picker or a
 * cloud source; each is copied into the app's pictures, shrunk to the input's resolution, and
 * appended. The full-screen gallery can remove photos.
 */
public class MultiplePhotoPresenter implements MultiplePhotoContract.Presenter {

    /**
     * These ids travel in SelectionItems to the dialog and come back into actionChosen.
     */
    static final int ACTION_TAKE_PHOTO = 1;
    static final int ACTION_LIBRARY = 2;
    static final int ACTION_CLOUD = 3;

    /**
     * Key in each request bundle that records which source was opened, so onActivityResult knows
     * how to read the returned Intent.
     */
    private static final String RESULT_TYPE = "activityResultType";
    private static final String TYPE_TAKE_PHOTO = "takePhotoOption";
    private static final String TYPE_LIBRARY = "chooseLibraryOption";
    private static final String TYPE_CLOUD = "cloudOption";
    private static final String TYPE_ALBUM = "albumOption";

    /**
     * Extras of the full-screen gallery, given and returned.
     */
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_CAN_DELETE = "canDelete";
    public static final String EXTRA_CAN_SHARE = "canShare";

    /**
     * Static, so presenters across the process share it and still get distinct file names within
     * one millisecond.
     */
    private static final AtomicInteger FILE_SEQUENCE = new AtomicInteger();

    private final MultiplePhotoInput input;
    private final MultiplePhotoContract.View view;
    /**
     * Never null, because the constructor and setValue both replace null with an empty value for
     * this control id.
     */
    private SPhotoSetValue value;
    /**
     * DUMMY stands in until a listener is set, so valueChanged can call it without a null check.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    /**
     * Mirrors the value's enabled flag. While it is false, addNewPhotoItem does nothing and the
     * gallery is given canDelete false.
     */
    private boolean enabled = true;

    public MultiplePhotoPresenter(MultiplePhotoInput input, MultiplePhotoContract.View view) {
        this.input = input;
        this.view = view;
        this.value = new SPhotoSetValue(input.getControlId());
        // Registers with the view, which forwards clicks, dialog choices, permission reports and
        // activity results here.
        view.setPresenter(this);
    }

    /**
     * Longest side, in pixels, for a resolution setting: 1 small, 2 medium, 3 large. A larger
     * number is taken as pixels already; 0 or less means no limit.
     */
    public static int getResolutionInPx(int resolution) {
        // For example, 2 gives 1280, 800 is above 3 and is returned as 800 pixels, and 0 or -1
        // gives Integer.MAX_VALUE.
        switch (resolution) {
            case 1:
                return 640;
            case 2:
                return 1280;
            case 3:
                return 1920;
            default:
                return resolution > 3 ? resolution : Integer.MAX_VALUE;
        }
    }

    /**
     * Styles the view from the input theme (the app's default one when the input names none
     * that exists) and builds its list.
     */
    public void init(AppTheme theme, double scale) {
        // An unknown theme name gives null, and the lookup is repeated with a null name to get the
        // app theme's default.
        InputTheme inputTheme = InputThemeFactory.getInputThemeByName(input.getInputThemeName(), theme);
        if (inputTheme == null) {
            inputTheme = InputThemeFactory.getInputThemeByName(null, theme);
        }
        view.setDrawableFactory(new DrawableFactoryImpl(scale, inputTheme));
        // Cloud is offered only together with the library, so these two flags decide whether any
        // source exists and therefore whether the add cell appears.
        boolean canAdd = input.isAllowTakePhoto() || input.isAllowChooseFromLibrary();
        view.setViewMode(canAdd ? MultiplePhotoContract.VIEW_MODE_ADDING : MultiplePhotoContract.VIEW_MODE_READ_ONLY);
        // The view's init reads the drawable factory and the view mode, so both must be set before
        // it. showValue runs afterwards because the view drops photo lists until init has created
        // its adapter.
        view.init();
        showValue();
    }

    @Override
    public String getControlId() {
        return input.getControlId();
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        sViewListener = listener != null ? listener : SViewListener.DUMMY;
    }

    @Override
    public void setValue(SPhotoSetValue value) {
        this.value = value != null ? value : new SPhotoSetValue(input.getControlId());
        // The value's own flag decides the enabled state, so setting a value can disable the whole
        // input.
        enabled = this.value.isEnabled();
        view.setEnabled(enabled);
        showValue();
    }

    private void showValue() {
        // New Photo wrappers are built from the value's data on every redraw. A null or empty data
        // list clears the view.
        List<Photo> photos = new ArrayList<>();
        List<SPhotoSetValue.PhotoItem> items = value.getData();
        if (items != null) {
            for (SPhotoSetValue.PhotoItem item : items) {
                photos.add(new Photo(item));
            }
        }
        if (photos.isEmpty()) {
            view.clearAll();
        } else {
            view.showPhotoItem(photos);
        }
        // The required state shows only while a required input is empty, so adding the first photo
        // clears it.
        view.setRequired(input.isRequired() && photos.isEmpty());
    }

    private void valueChanged() {
        // Called for additions and gallery results only. setValue redraws through showValue
        // without notifying the listener.
        showValue();
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }

    /**
     * Offers the sources the input allows; with a single one it starts at once.
     */
    @Override
    public void addNewPhotoItem() {
        if (!enabled) {
            return;
        }
        List<MultiplePhotoContract.SelectionItems> items = new ArrayList<>();
        if (input.isAllowTakePhoto()) {
            items.add(new MultiplePhotoContract.SelectionItems(ACTION_TAKE_PHOTO,
                    Utils.getLocalString("takePhotoOption", "Take a Photo")));
        }
        // Cloud sources come only together with the library.
        if (input.isAllowChooseFromLibrary()) {
            items.add(new MultiplePhotoContract.SelectionItems(ACTION_LIBRARY,
                    Utils.getLocalString("chooseLibraryOption", "Choose from library")));
            items.add(new MultiplePhotoContract.SelectionItems(ACTION_CLOUD, "From cloud storage"));
        }
        // With only the camera allowed, the list has one item and the permission check starts at
        // once without a dialog. Allowing the library always adds two items, so a dialog shows.
        // With no source allowed, nothing happens.
        if (items.size() == 1) {
            actionChosen(items.get(0).getId());
        } else if (!items.isEmpty()) {
            view.showActionDialog(items);
        }
    }

    @Override
    public void actionChosen(int actionId) {
        // Unknown ids fall through to default and do nothing.
        switch (actionId) {
            case ACTION_TAKE_PHOTO:
                // The camera starts once the permission report comes back granted.
                view.checkPermissions(Manifest.permission.CAMERA);
                break;
            case ACTION_LIBRARY:
                view.openLibrary(requestCode(TYPE_LIBRARY));
                break;
            case ACTION_CLOUD:
                view.openCloud(requestCode(TYPE_CLOUD));
                break;
            default:
                break;
        }
    }

    @Override
    public void processPermissionReport(PermissionsReport report) {
        // A permission the manifest does not declare can never be granted, so only an error is
        // shown.
        if (!report.isAllPermissionsContainsInManifest()) {
            view.showError(Utils.getLocalString("permissionsErrorMessage", "The permission is not declared by the app"));
            return;
        }
        if (report.isAllPermissionsGranted()) {
            openCamera();
        } else if (!view.checkNeedShowingRationale(Manifest.permission.CAMERA)) {
            // Denied for good: only the settings can give it now.
            view.showRationaleForPermission();
        }
    }

    private void openCamera() {
        // The camera file is created and its path stored under "output" before the camera starts.
        // onActivityResult reads this path back from the bundle instead of from the returned
        // Intent.
        File file = newPictureFile(InternalStorageProvider.getInstance().getAppStorage().photos());
        SBundle bundle = new SBundle(input.getControlId());
        bundle.getBundle().putString(RESULT_TYPE, TYPE_TAKE_PHOTO);
        bundle.getBundle().putString("output", file.getAbsolutePath());
        // The request code is built here, not with requestCode, because this bundle also carries
        // the output path.
        view.openCamera(ActivityResultBus.getInstance().generateRequestCode(bundle), file);
    }

    @Override
    public void showPhotoItemInFullScreen(int position) {
        // putParcelableArrayList needs an ArrayList, so the Photos are collected into one.
        ArrayList<Photo> photos = new ArrayList<>();
        for (SPhotoSetValue.PhotoItem item : value.getData()) {
            photos.add(new Photo(item));
        }
        Bundle extra = new Bundle();
        extra.putParcelableArrayList(EXTRA_PHOTOS, photos);
        extra.putInt(EXTRA_POSITION, position);
        // Deleting needs both an enabled input and the delete permission, while sharing depends
        // only on the share permission.
        extra.putBoolean(EXTRA_CAN_DELETE, enabled && input.hasDeletePermission());
        extra.putBoolean(EXTRA_CAN_SHARE, input.hasSharePermission());
        view.showAlbum(requestCode(TYPE_ALBUM), extra);
    }

    private int requestCode(String type) {
        SBundle bundle = new SBundle(input.getControlId());
        bundle.getBundle().putString(RESULT_TYPE, type);
        // Each call registers a new bundle and returns the code generated for it. onActivityResult
        // later reads RESULT_TYPE from the bundle it is given.
        return ActivityResultBus.getInstance().generateRequestCode(bundle);
    }

    /**
     * Results for other controls return false. Any result for this one is handled, even a
     * cancelled one.
     */
    @Override
    public boolean onActivityResult(SBundle bundle) {
        // The control id tells this input's results apart from those of other controls, which get
        // false.
        if (bundle == null || !input.getControlId().equals(bundle.getControlId())) {
            return false;
        }
        // A null result code counts as not OK. Cancelled results still return true, so they count
        // as handled.
        if (bundle.getResultCode() == null || bundle.getResultCode() != Activity.RESULT_OK) {
            return true;
        }
        Intent data = bundle.getData();
        // A missing type gives "", which falls to default and still returns true.
        switch (bundle.getBundle().getString(RESULT_TYPE, "")) {
            case TYPE_TAKE_PHOTO:
                // The camera's result Intent is not read here, because the photo is the file whose
                // path was stored in openCamera.
                String path = bundle.getBundle().getString("output");
                if (path != null) {
                    List<Object> sources = new ArrayList<>();
                    sources.add(new File(path));
                    addPhotos(sources);
                }
                break;
            case TYPE_LIBRARY:
            case TYPE_CLOUD:
                if (data != null) {
                    // Copying into a new ArrayList widens the Uri list to List<Object>, so
                    // addPhotos can take Files and Uris alike.
                    addPhotos(new ArrayList<>(pickedUris(data)));
                }
                break;
            case TYPE_ALBUM:
                if (data != null && data.hasExtra(EXTRA_PHOTOS)) {
                    // The gallery's list replaces the value's data rather than merging with it, so
                    // the gallery's removals and order become the new set.
                    List<Photo> kept = data.getParcelableArrayListExtra(EXTRA_PHOTOS);
                    List<SPhotoSetValue.PhotoItem> items = new ArrayList<>();
                    for (Photo photo : kept) {
                        items.add(new SPhotoSetValue.PhotoItem(photo.getUrl(), photo.getThumbnail()));
                    }
                    value.setData(items);
                    valueChanged();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        // Multi-select results arrive as ClipData and single picks through getData. When ClipData
        // is present, getData is ignored, and with neither the list is empty.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * Copies and shrinks the sources (files or content URIs) off the main thread, then appends
     * them in order. Sources that fail are skipped.
     */
    private void addPhotos(List<Object> sources) {
        // An empty source list returns before the loading indicator is shown.
        if (sources.isEmpty()) {
            return;
        }
        view.showLoading();
        // The application context is used inside the background task in place of the view's
        // context.
        Context context = NorranexApplication.getContext();
        // Sources are handled one at a time in order, on the io scheduler. A Uri that
        // copyToPictures rejects is dropped, so three picked Uris where the second is not an image
        // give two paths, still in order.
        Single.fromCallable(() -> {
            List<String> paths = new ArrayList<>();
            for (Object source : sources) {
                File file = source instanceof File ? (File) source : copyToPictures(context, (Uri) source);
                if (file != null) {
                    // shrink falls back to the unshrunk file, so every copied source yields a
                    // path.
                    paths.add(shrink(file).getAbsolutePath());
                }
            }
            return paths;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(paths -> {
                    view.hideLoading();
                    for (String path : paths) {
                        // Both url and thumbnail point at the local file, and each is appended
                        // after the existing photos.
                        value.addDataItem(new SPhotoSetValue.PhotoItem(path, path));
                    }
                    valueChanged();
                }, error -> {
                    Timber.e(error);
                    view.hideLoading();
                    view.showError(error.getMessage());
                });
    }

    /**
     * Copies picked image content into a new picture file; content that is not an image, or
     * cannot be read, gives null.
     */
    private static File copyToPictures(Context context, Uri uri) {
        // The MIME type is checked before any file is created, so non-image content leaves no file
        // behind.
        if (!FileUtils.isImageMimeType(FileUtils.getMimeType(context, uri))) {
            return null;
        }
        File file = newPictureFile(InternalStorageProvider.getInstance().getAppStorage().pictures());
        try {
            // Any exception from opening or writing the stream yields null, and addPhotos then
            // skips this source.
            FileUtils.writeStreamToFile(context.getContentResolver().openInputStream(uri), file);
            return file;
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Shrinks the photo to the input's resolution in a new picture file; with no resolution set,
     * or if shrinking fails, the photo stays as it is.
     */
    private File shrink(File file) {
        // A setting of 0 or less keeps the photo as it is. A setting of 1 shrinks it to a longest
        // side of 640, and a setting of 2500 to 2500.
        if (input.getResolution() <= 0) {
            return file;
        }
        try {
            // The compressed copy goes to a new picture file, named like every other file through
            // newPictureFile.
            return new Compressor()
                    .setMaxSize(getResolutionInPx(input.getResolution()))
                    .compressToFile(file, newPictureFile(InternalStorageProvider.getInstance().getAppStorage().pictures()));
        } catch (IOException e) {
            Timber.e(e);
            return file;
        }
    }

    /**
     * Names carry a running number after the time, so photos copied in the same millisecond do
     * not overwrite each other.
     */
    private static File newPictureFile(InternalStorageProvider.Folder folder) {
        // Example: the third file named in a run is the time in milliseconds, then "_3.jpg". The
        // counter is never reset.
        return folder.newFile(System.currentTimeMillis() + "_" + FILE_SEQUENCE.incrementAndGet() + ".jpg");
    }
}
