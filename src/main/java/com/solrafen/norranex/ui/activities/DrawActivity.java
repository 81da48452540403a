/*
 * Hosts a drawing editor over an optional background image and hands the finished picture back to
 * its caller as the path of a PNG file. Parameters come from the starting intent or, after
 * recreation, from the saved bundle, and onSaveInstanceState writes the current drawing to a file
 * whose path replaces the image path, so the recreated editor reopens that drawing. When the image
 * size is not yet known, measureImage reads it on an io thread, downloading http images through
 * Glide first. It then builds the DrawView on the main thread and refreshes the menu. The done,
 * share and state-saving paths each write a new PNG through saveBitmap.
 */
package com.solrafen.norranex.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.themes.AppThemeLite;
import com.solrafen.norranex.draw.view.DrawView;
import com.solrafen.norranex.imageloader.GlideApp;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class DrawActivity extends BaseActivity {

	/**
	 * Size handed to DrawView, taken from the extras or from measureImage, which swaps width and
	 * height for images whose EXIF orientation is rotated 90 or 270 degrees.
	 */
	private int srcWidth;
	private int srcHeight;
	/**
	 * Kept as a float because bundles carry it as a float; it is truncated to int when given to
	 * DrawView.
	 */
	private float strokeWidth;
	private int brushColor;
	private boolean isTransparentDrawing;
    /**
     * True once the draw view may be built; it decides whether the menu group is shown and whether
     * onSaveInstanceState writes the drawing to a file.
     */
    private boolean isImageLoaded;
    private boolean needKeepAspectRatio;
    private boolean sharingEnabled;
    private boolean dontKeepBackgroundImage;
    ProgressBar progressBar;
	private String imageUrl;

	private DrawView drawView;
	/**
	 * Subscription of the running measurement; onDestroy disposes it so results are no longer
	 * delivered to this activity.
	 */
	private Disposable measureDisposable;

	@Override
	public void handleCreate(Intent intent, Bundle savedInstanceState) {
		inflateContent(R.layout.draw_activity_layout);
        progressBar = findViewById(R.id.progress_bar);
		// On recreation the saved bundle wins over the intent, so a saved drawing path replaces
		// the original image extra.
		obtainParameters(savedInstanceState == null ? intent.getExtras() : savedInstanceState);
        // The draw view is built at once when there is no image, when the image was already
        // measured, or when the aspect ratio must be kept, since the caller then passes the size
        // to keep. Only otherwise are the image's dimensions read first, off the main thread.
        // Skipping the measurement leaves srcWidth and srcHeight as passed in, 0 by default.
        if (isImageLoaded || needKeepAspectRatio || StringUtils.isBlank(imageUrl)) {
            isImageLoaded = true;
            attachDrawViewToContainer();
        } else {
            measureImage(imageUrl);
        }
	}

    @Override
    protected void onBack() {
        // The draw view gets the first chance to consume the back press; the exit confirmation
        // appears only when it declines.
        if (drawView != null && drawView.onBackPressed()) {
            return;
        }

        String messageText = Utils.getLocalString("backFromDrawEditorMessage", "Do you really want to exit? All your data will be lost.");
        String noText = Utils.getLocalString("cancelButton", "Cancel");
        String yesText = Utils.getLocalString("okButton", "okButton");

        new AlertDialog.Builder(this)
                .setMessage(messageText)
                .setCancelable(false)
                .setNegativeButton(noText,
                        (dialog, id) -> dialog.dismiss())
                .setPositiveButton(yesText,
                        (dialog, id) -> {
                            dialog.dismiss();
                            // Confirming the exit returns RESULT_CANCELED without saving, so the
                            // drawing is discarded.
                            sendResult();
                        }).create().show();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.draw_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(R.id.menu_draw_group, isImageLoaded);
        menu.findItem(R.id.menu_share).setVisible(isImageLoaded && sharingEnabled);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a loaded editor has a bitmap to save. After recreation the saved file becomes the
        // background image, and isImageLoaded being true skips measuring it again. If writing
        // fails, the previous path is kept and the error is only logged.
        if (isImageLoaded) {
            try {
                imageUrl = saveBitmap().getAbsolutePath();
            } catch (IOException e) {
                Timber.e(e, "onSaveInstanceState");
            }
        }
        outState.putBoolean("isImageLoaded", isImageLoaded);
        outState.putString("image_uri", imageUrl);
        outState.putInt("src_width", srcWidth);
        outState.putInt("src_height", srcHeight);
        // The draw view does not exist yet while the image is still being measured
        outState.putFloat("stroke_width", drawView != null ? drawView.getStrokeWidth() : strokeWidth);
        outState.putInt("brush_color", drawView != null ? drawView.getBrushColor() : brushColor);
        outState.putBoolean("transparent_drawing", isTransparentDrawing);
        outState.putBoolean("dont_keep_background_image", dontKeepBackgroundImage);
        outState.putBoolean("is_share_enabled", sharingEnabled);
    }
	

	private void obtainParameters(Bundle savedInstanceState) {
		// Defaults when a key is absent: an empty path means no background image, sizes 0, stroke
		// 10, a black brush, a white page, and sharing enabled.
		imageUrl = savedInstanceState.getString("image_uri", "");
		srcWidth = savedInstanceState.getInt("src_width", 0);
		srcHeight = savedInstanceState.getInt("src_height", 0);
		strokeWidth = savedInstanceState.getFloat("stroke_width", 10);
		brushColor = savedInstanceState.getInt("brush_color", Color.BLACK);
		isTransparentDrawing = savedInstanceState.getBoolean("transparent_drawing", false );
        dontKeepBackgroundImage = savedInstanceState.getBoolean("dont_keep_background_image", false );
        sharingEnabled = savedInstanceState.getBoolean("is_share_enabled", true );
        needKeepAspectRatio = savedInstanceState.getBoolean("needKeepAspectRatio", false);
        isImageLoaded = savedInstanceState.getBoolean("isImageLoaded", false);
	}
	
	private void attachDrawViewToContainer() {
        DrawView.Options options = new DrawView.Options();
        AppThemeLite appTheme = NorranexApplication.getAppTheme();
        options.width = srcWidth;
        options.height = srcHeight;
        options.backgroundColor = appTheme.getBackgroundColor();
        options.foregroundColor = appTheme.getForegroundColor();
        // Transparent drawings get a transparent page instead of a white one.
        options.pageColor = isTransparentDrawing ? Color.TRANSPARENT : Color.WHITE;
        options.dontKeepBackgroundImage = dontKeepBackgroundImage;
        drawView = new DrawView(this, options);
        drawView.setImageUrl(imageUrl);
		// The cast drops the fraction, so a stroke of 10.7 becomes 10.
		drawView.setStrokeWidth( (int) strokeWidth );
		drawView.setBrushColor( brushColor );
		getContentContainer().addView( drawView );
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
        case R.id.menu_done:
        	done();
            handled = true;
            break;
        case R.id.menu_share:
            share();
            handled = true;
            break;
        case R.id.menu_clear:
        	// This is the last case, so the missing break lets nothing fall through.
        	drawView.clear();
            handled = true;
        }
		
		if (!handled) {
			return super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

    private void sendResult() {
        // Cancelling returns an empty intent with no image path.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

	/**
	 * On success the caller receives the saved file's absolute path and the current brush color
	 * and stroke width, under the same keys that obtainParameters reads. Any failure, including an
	 * IOException while saving, is only logged, and the activity stays open.
	 */
	private void done() {
		try {
			Intent intent = new Intent();
	        intent.putExtra("image_uri", saveBitmap().getAbsolutePath());
	        intent.putExtra("brush_color", drawView.getBrushColor());
	        intent.putExtra("stroke_width", drawView.getStrokeWidth());
	        setResult(RESULT_OK, intent);
	        finish();
		} catch (Exception e) {
			Timber.e(e, "On save drawing");
		}
	}
	
	private void share() {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/png");
            // The saved file is turned into a FileProvider content URI, and permission for that
            // URI is granted on the send intent so the app the user picks can open it.
            Uri imageUri = FileUtils.convertUriForFileProvider(this, saveBitmap());
            sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            FileUtils.grantUriPermissionForFileProvider(this, imageUri, sendIntent);
            startActivity(Intent.createChooser(sendIntent, Utils.getLocalString("shareOptionsTitle", "Share Image")));
        } catch (Exception e) {
            Timber.e(e, "On share drawing");
        }
    }
	
	private File saveBitmap() throws IOException {
		// Every call creates a new file named from the current millisecond time, so state saving,
		// done and share each leave their own file. The stream is closed in the finally block even
		// if compress throws.
		File image = InternalStorageProvider.getInstance().getAppStorage().pictures()
                .newFile(Long.toString(System.currentTimeMillis()) + ".png");
		image.createNewFile();
		FileOutputStream ostream = new FileOutputStream(image);
		try {
			drawView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, ostream);
		} finally {
			ostream.close();
		}
		return image;
	}

    private void measureImage(String imageUrl) {
        progressBar.setVisibility(View.VISIBLE);
        // Local paths pass through unchanged. Anything starting with http is fetched to a file
        // with Glide's blocking get(), which is why the whole chain is subscribed on the io
        // scheduler.
        Single.create((SingleOnSubscribe<String>) subscriber -> {
            String imagePath;
            if (!imageUrl.startsWith("http")) {
                imagePath = imageUrl;
                subscriber.onSuccess(imagePath);
            } else {
                try {
                    imagePath = GlideApp.with(DrawActivity.this)
                            .asFile()
                            .load(imageUrl)
                            .submit()
                            .get()
                            .getAbsolutePath();
                } catch (Exception e) {
                    subscriber.onError(e);
                    return;
                }
                // Success is emitted only while the subscription is live, because the download may
                // finish after onDestroy has disposed it.
                if (!subscriber.isDisposed()) {
                    subscriber.onSuccess(imagePath);
                }
            }
        }).map(imagePath -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the header, filling outWidth and outHeight without
            // allocating pixels. For example, a 4000x3000 file tagged as rotated 90 degrees yields
            // a width of 3000 and a height of 4000.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int sourceWidth, sourceHeight;
            if (needRotateImage(imagePath)) {
                sourceWidth = options.outHeight;
                sourceHeight = options.outWidth;
            } else {
                sourceWidth = options.outWidth;
                sourceHeight = options.outHeight;
            }
            return new Pair<>(sourceWidth, sourceHeight);
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<Pair<Integer, Integer>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        measureDisposable = d;

                    }

                    @Override
                    public void onSuccess(Pair<Integer, Integer> pairWidthHeight) {
                        srcHeight = pairWidthHeight.second;
                        srcWidth = pairWidthHeight.first;
                        isImageLoaded = true;
                        progressBar.setVisibility(View.GONE);
                        attachDrawViewToContainer();
                        // Rebuilds the menu so onPrepareOptionsMenu now shows the draw group and
                        // the share item.
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure no draw view is attached and isImageLoaded stays false, so
                        // the menu group remains hidden.
                        Timber.e(e);
                        showError("Image failed to load");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (measureDisposable != null) {
            measureDisposable.dispose();
        }
        super.onDestroy();
    }

    private void showError(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * An unreadable file makes ExifInterface throw an IOException, which inside map becomes
     * onError. When the orientation tag is missing it counts as normal, so width and height are
     * not swapped.
     */
    private static boolean needRotateImage(String imagePath) throws IOException {
        ExifInterface ei = new ExifInterface(imagePath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        return orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270;
    }
}
