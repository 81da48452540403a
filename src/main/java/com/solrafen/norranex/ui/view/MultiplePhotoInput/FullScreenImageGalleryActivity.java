/*
 * Shows a list of Photo objects in a ViewPager, with one full-size ImageView per page loaded by
 * Glide. The photos, position and delete/share flags come from the intent the first time, and from
 * the bundle written by onSaveInstanceState after recreation, under the same keys. Delete and
 * share act on the pager's current item. A delete also sets the changed flag, which onBack turns
 * into the activity result.
 */
package com.solrafen.norranex.ui.view.MultiplePhotoInput;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.norranex.forms.R;
import com.solrafen.norranex.imageloader.Photo;
import com.solrafen.norranex.ui.activities.BaseActivity;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * Pages through the photos of a photo set at full size, starting at the tapped one. Where the
 * extras allow, a photo can be deleted or shared. Leaving returns the photos kept, if any was
 * deleted; otherwise RESULT_CANCELED.
 */
public class FullScreenImageGalleryActivity extends BaseActivity {

    private static final int MENU_DELETE = 1;
    private static final int MENU_SHARE = 2;

    private ArrayList<Photo> photos;
    private boolean canDelete;
    private boolean canShare;
    private boolean changed;
    private ViewPager pager;

    @Override
    public void handleCreate(Intent intent, Bundle savedInstanceState) {
        // After recreation the saved bundle replaces the extras, so deletions made before it
        // survive.
        Bundle extras = savedInstanceState != null ? savedInstanceState : intent.getExtras();
        photos = extras.getParcelableArrayList(MultiplePhotoPresenter.EXTRA_PHOTOS);
        if (photos == null) {
            photos = new ArrayList<>();
        }
        canDelete = extras.getBoolean(MultiplePhotoPresenter.EXTRA_CAN_DELETE, false);
        canShare = extras.getBoolean(MultiplePhotoPresenter.EXTRA_CAN_SHARE, false);
        // Reading the changed flag back means a deletion made before recreation still ends in
        // RESULT_OK.
        changed = extras.getBoolean("changed", false);

        pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new GalleryAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        getContentContainer().addView(pager, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Jumps to the tapped photo without animation, and ViewPager clamps a position that is out
        // of range.
        pager.setCurrentItem(extras.getInt(MultiplePhotoPresenter.EXTRA_POSITION, 0), false);
        updateTitle();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(MultiplePhotoPresenter.EXTRA_PHOTOS, photos);
        // Saving the position reopens a recreated gallery at the same photo.
        outState.putInt(MultiplePhotoPresenter.EXTRA_POSITION, pager.getCurrentItem());
        outState.putBoolean(MultiplePhotoPresenter.EXTRA_CAN_DELETE, canDelete);
        outState.putBoolean(MultiplePhotoPresenter.EXTRA_CAN_SHARE, canShare);
        outState.putBoolean("changed", changed);
    }

    private void updateTitle() {
        if (getSupportActionBar() != null) {
            // For example, the third of five photos shows "3 / 5". The title is empty when no
            // photo is left.
            getSupportActionBar().setTitle(photos.isEmpty() ? "" : (pager.getCurrentItem() + 1) + " / " + photos.size());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (canShare) {
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, Utils.getLocalString("shareOptionsTitle", "Share Image"))
                    .setIcon(R.drawable.ic_send_black_24dp)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (canDelete) {
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, Utils.getLocalString("deleteButton", "Delete"))
                    .setIcon(R.drawable.ic_delete)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            // With no photos, every menu item is hidden.
            menu.getItem(i).setVisible(!photos.isEmpty());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DELETE:
                deleteCurrent();
                return true;
            case MENU_SHARE:
                shareCurrent();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void deleteCurrent() {
        if (photos.isEmpty()) {
            return;
        }
        // Removes the photo on screen, after which the pager shows a neighbouring photo.
        photos.remove(pager.getCurrentItem());
        changed = true;
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the
        // shortened list.
        pager.getAdapter().notifyDataSetChanged();
        updateTitle();
        // Runs onPrepareOptionsMenu again so the items hide once the list is empty.
        invalidateOptionsMenu();
        // With the last photo gone there is nothing left to show.
        if (photos.isEmpty()) {
            onBack();
        }
    }

    /**
     * A local photo is shared as a file through the FileProvider, a remote one as its link.
     */
    private void shareCurrent() {
        if (photos.isEmpty()) {
            return;
        }
        String url = photos.get(pager.getCurrentItem()).getUrl();
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The "http" prefix also matches https. Any other url is treated as a local file path.
            if (url.startsWith("http")) {
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            } else {
                sendIntent.setType("image/jpeg");
                Uri uri = FileUtils.convertUriForFileProvider(this, new File(url));
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the app chosen to receive the intent read the FileProvider uri.
                FileUtils.grantUriPermissionForFileProvider(this, uri, sendIntent);
            }
            startActivity(Intent.createChooser(sendIntent, Utils.getLocalString("shareOptionsTitle", "Share Image")));
        } catch (Exception e) {
            Timber.e(e, "On share photo");
        }
    }

    @Override
    protected void onBack() {
        // Only a deletion sets changed, so RESULT_OK comes with the photos left after deleting.
        if (changed) {
            Intent result = new Intent();
            result.putParcelableArrayListExtra(MultiplePhotoPresenter.EXTRA_PHOTOS, photos);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key goes through onBack, so the result is set before finishing.
        onBack();
    }

    private class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Photo photo = photos.get(position);
            // The thumbnail shows while the full image loads. The error color replaces the image
            // if loading fails.
            Glide.with(imageView)
                    .load(photo.getUrl())
                    .thumbnail(Glide.with(imageView).load(photo.getThumbnail()))
                    .fitCenter()
                    .error(R.color.error_color)
                    .into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Pages are rebuilt after a delete, so the removed one does not linger.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            // Marks every page as gone on each data change, so a deleted photo's page is destroyed
            // and the pages are rebuilt at their new positions.
            return POSITION_NONE;
        }
    }
}
