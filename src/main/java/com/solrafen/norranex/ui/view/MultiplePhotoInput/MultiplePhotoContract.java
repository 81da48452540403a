package com.solrafen.norranex.ui.view.MultiplePhotoInput;

import android.os.Bundle;

import com.solrafen.norranex.config.values.SPhotoSetValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.ui.view.SBundle;

import java.io.File;
import java.util.List;

import norranex.store2phone.com.permissiondispatcher.PermissionsReport;

/**
 * Photo set input: the view shows the photos and opens the pickers, the presenter keeps the value
 * and decides what happens.
 */
public interface MultiplePhotoContract {

    /**
     * View modes: only the photos, or the photos after an "add" cell.
     */
    int VIEW_MODE_READ_ONLY = 0;
    int VIEW_MODE_ADDING = 1;

    interface View {

        /**
         * Builds the photo list; called by the presenter once it has set the drawable factory and
         * the view mode.
         */
        void init();

        void setPresenter(Presenter presenter);

        void setDrawableFactory(DrawableFactory drawableFactory);

        void setViewMode(int mode);

        void setPadding(int left, int top, int right, int bottom);

        void setEnabled(boolean enabled);

        void setRequired(boolean required);

        /**
         * Items are {@link com.solrafen.norranex.imageloader.Photo}s, in display order.
         */
        void showPhotoItem(List<?> photoItems);

        void clearAll();

        void showLoading();

        void hideLoading();

        void showError(int resId);

        void showError(String error);

        /**
         * Items are {@link SelectionItems}; the chosen one goes back through
         * {@link Presenter#actionChosen(int)}.
         */
        void showActionDialog(List<?> items);

        void checkPermissions(String... permission);

        boolean checkNeedShowingRationale(String permission);

        void showRationaleForPermission();

        /**
         * Starts the camera writing its photo to {@code file}.
         */
        void openCamera(int requestCode, File file);

        void openLibrary(int requestCode);

        void openCloud(int requestCode);

        /**
         * Opens the full-screen gallery with the given extras.
         */
        void showAlbum(int requestCode, Bundle extra);
    }

    interface Presenter {

        String getControlId();

        void setSViewListener(SViewListener listener);

        void setValue(SPhotoSetValue value);

        void addNewPhotoItem();

        void actionChosen(int actionId);

        void processPermissionReport(PermissionsReport report);

        void showPhotoItemInFullScreen(int position);

        boolean onActivityResult(SBundle bundle);
    }

    /**
     * One row of the "add photo" dialog.
     */
    class SelectionItems {
        private final int id;
        private final String name;

        public SelectionItems(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
