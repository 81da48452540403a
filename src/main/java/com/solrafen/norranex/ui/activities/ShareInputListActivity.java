/*
 * Shows the share values passed in the launching intent in a two-column staggered grid and hands
 * them to another app through the system share chooser. handleCreate reads the "shareItems" and
 * "shareButtonId" extras and builds the adapter plus an observer that refreshes the menu and the
 * empty view when the adapter's data changes. The observer is registered in onResume and
 * unregistered in onPause, where any current audio playback is also stopped. The share menu item
 * runs PrepareItemTask, which sorts values into file URIs and plain text in the background and
 * downloads remote files. Its onPostExecute then calls startSharing on the main thread to build an
 * ACTION_SEND or ACTION_SEND_MULTIPLE intent.
 */
package com.solrafen.norranex.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.io.ByteStreams;
import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.audio.AudioController;
import com.solrafen.norranex.audio.PlaybackSession;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.CanvasSettings;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ShareButton;
import com.solrafen.norranex.config.themes.AppTheme;
import com.solrafen.norranex.config.values.SAudioValue;
import com.solrafen.norranex.config.values.SFileValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SVideoValue;
import com.solrafen.norranex.network.HttpClientFactory;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.ui.NorranexResources;
import com.solrafen.norranex.ui.adapters.ShareInputArrayAdapter;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ShareInputListActivity extends BaseActivity {

    /**
     * Id of the config control whose ShareButton settings supply the email address, subject and
     * message; stays null when the intent has no extras.
     */
    private String shareButtonId = null;
    private RecyclerView recyclerView;
    private ShareInputArrayAdapter shareAdapter = null;
    /**
     * Set only when there are items, so onResume and onPause skip registration while it is null.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver = null;
    private TextView emptyView;
    /**
     * Built once in handleCreate from the canvas settings and used to turn the configured text
     * size into pixels.
     */
    private NorranexResources norranexResources;

    /**
     * Reads the items from the adapter attached to the list. This is reached only from the share
     * menu item, which exists only when the adapter has items.
     */
    private void asyncPrepareAndStart(String buttonId) {
        final ShareInputArrayAdapter adapter = (ShareInputArrayAdapter) recyclerView.getAdapter();
        List<SValue> sItems = adapter.getItems();
        // An empty list becomes null, which doInBackground treats as nothing to prepare; the
        // chooser then opens with only the ShareButton text, if any.
        final SValue[] sValues = sItems.isEmpty() ? null : sItems.toArray(new SValue[sItems.size()]);
        new PrepareItemTask(this, buttonId).execute(sValues);
    }

    private boolean isShareEmpty() {
        return shareAdapter == null || shareAdapter.isEmpty();
    }

    private void refresh() {
        invalidateOptionsMenu();
        updateVisibility();
    }

    /**
     * postText is the task's StringBuilder and is appended to in place. With one URI it goes in
     * EXTRA_STREAM with a resolved type. With two or more, the action switches to
     * ACTION_SEND_MULTIPLE and the type stays text/plain. With none, only text is sent.
     */
    private void startSharing(final String buttonId, final List uris, final StringBuilder postText) {
        final Config config = GlobalApplication.getInstance().getAppConfig();
        final Control shareButton = config.getControlById(buttonId);

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The configured message goes after the item text gathered in the background, followed by
        // a line separator.
        if (shareButton instanceof ShareButton) {
            ShareButton shareButtonConfig = (ShareButton) shareButton;
            shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{shareButtonConfig.getEmailAddress()});
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareButtonConfig.getSubject());
            postText.append(shareButtonConfig.getMessage());
            postText.append(System.getProperty("line.separator"));
        }
        if (postText.length() > 0) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, postText.toString());
        }

        // Each URI is passed through FileUtils.convertUriForFileProvider with this activity as
        // context; Guava's toList yields an immutable list.
        final List<Uri> realUris = FluentIterable.from(uris).transform(new Function<Uri, Uri>() {
            @Override
            public Uri apply(Uri uri) {
                return FileUtils.convertUriForFileProvider(ShareInputListActivity.this, uri);
            }
        }).toList();

        if (realUris.size() == 1) {
            Uri path = realUris.get(0);
            shareIntent.putExtra(Intent.EXTRA_STREAM, path);
            // The type is looked up first from the content resolver and then from the path's file
            // extension; if both give null, the intent keeps text/plain.
            String mimeType = getContentResolver().getType(path);
            if (mimeType == null) {
                final File file = new File(path.getPath());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(file));
            }
            if (mimeType != null) {
                shareIntent.setType(mimeType);
            }
        } else if (realUris.size() > 1) {
            // Copied because putParcelableArrayListExtra takes an ArrayList, not the immutable
            // list.
            ArrayList<Uri> fileList = new ArrayList<>(realUris);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileList);
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        }

        // Checking for a handler first means no activity is started when nothing can receive the
        // intent; a toast is shown instead.
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(shareIntent, Utils.getLocalString("shareOptionsTitle", "Share")));
        } else {
            Timber.e("No applications to share a message found on device");
            Toast.makeText(this, "No applications to share a message found on device", Toast.LENGTH_LONG).show();
        }
    }

    private void updateVisibility() {
        // Exactly one of the list and the empty view is visible at a time.
        final boolean isEmpty = isShareEmpty();

        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleCreate(Intent intent, Bundle savedInstanceState) {
        inflateContent(R.layout.share_activity_layout);

        List<SValue> shareItems = new ArrayList<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The list is copied into a new ArrayList below, so the adapter owns its own list.
            shareItems = (List<SValue>) extras.getSerializable("shareItems");
            shareButtonId = extras.getString("shareButtonId");
        }

        recyclerView = findViewById(R.id.recyclerView);
        final Config config = GlobalApplication.getInstance().getAppConfig();
        final AppTheme appTheme = NorranexApplication.getAppTheme();
        if (norranexResources == null) {
            final CanvasSettings canvasSettings = config.getCanvasSettings();
            norranexResources = new NorranexResources(canvasSettings, super.getResources());
        }

        emptyView = findViewById(R.id.empty_view);
        emptyView.setText(Utils.getLocalString("shareEmpty", "No items for sharing"));
        emptyView.setBackgroundColor(appTheme.getBackgroundColor());
        emptyView.setTextColor(appTheme.getForegroundColor());
        Typeface typeface = StylingUtils.getTypeFaceOneOf(appTheme.getGlobalFont(), "Verdana");
        emptyView.setTypeface(typeface);
        // Size is given in pixels, already scaled by NorranexResources.
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, norranexResources.getFontSize(config.getInitTextSize()));

        // With no items, no adapter, layout manager or observer is set, so isShareEmpty stays
        // true, the empty view shows and the menu has no share item.
        if (!shareItems.isEmpty()) {
            recyclerView.setBackgroundColor(appTheme.getBackgroundColor());
            shareAdapter = new ShareInputArrayAdapter(new ArrayList<SValue>(shareItems));
            recyclerView.setAdapter(shareAdapter);

            StaggeredGridLayoutManager staggeredGridLayoutManager
                    = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            // GAP_HANDLING_NONE keeps items in place instead of moving them to fill gaps between
            // the two columns.
            staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            adapterDataObserver = new ShareInputArrayDataObserver();
        }
        updateVisibility();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu from refresh, so the share item tracks
        // whether the adapter still has items.
        if (!isShareEmpty()) {
            final MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.share_activity_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share item is handled here and returns true without asking super; other items are
        // passed to super and return its result.
        boolean isHandled = false;
        switch (item.getItemId()) {
            case R.id.share_item:
                share(shareButtonId);
                isHandled = true;
                break;
            default:
                break;
        }
        if (!isHandled && !super.onOptionsItemSelected(item)) {
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Registered on every resume and paired with the unregister in onPause, so the observer is
        // attached only while the activity is in the foreground.
        if (shareAdapter != null && adapterDataObserver != null) {
            shareAdapter.registerAdapterDataObserver(adapterDataObserver);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any playback session the AudioController reports as current is stopped each time the
        // activity pauses.
        PlaybackSession current = AudioController.getInstance(this).getCurrentPlaying();
        if (current != null) {
            current.stop();
        }
        if (shareAdapter != null && adapterDataObserver != null) {
            shareAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
    }

    public void share(String buttonId) {
        asyncPrepareAndStart(buttonId);
    }


    /**
     * Gathers file URIs and text off the main thread; shareUris and shareText are filled in
     * doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the main
     * thread. Each task creates its own HTTP client.
     */
    private class PrepareItemTask extends AsyncTask<SValue[], Integer, Void> {
        private final Context context;
        private final String buttonId;
        private ProgressDialog dlg = null;
        private final List shareUris = new ArrayList();
        private final StringBuilder shareText = new StringBuilder();
        private final OkHttpClient httpClient;

        public PrepareItemTask(Context context, String buttonId) {
            super();
            this.context = context;
            this.buttonId = buttonId;
            this.httpClient = HttpClientFactory.createHttpClient();
        }

        /**
         * The target path comes from the downloads cache, keyed by the URL string, so the same URL
         * maps to the file that doInBackground checks for.
         */
        private File downloadFile(Uri from) {
            Request request = new Request.Builder()
                    .url(from.toString())
                    .build();
            final File target = InternalStorageProvider.getInstance()
                    .getAppStorage()
                    .downloads()
                    .newCachedFile(from.toString());

            InputStream inputStream = null;
            OutputStream os = null;
            // Only IOException is caught and logged. The target file is returned only when the
            // download completed; otherwise it is removed and null is returned.
            boolean completed = false;
            try {
                final Response response = httpClient.newCall(request).execute();
                // A non-2xx status is turned into an IOException, so it takes the same
                // logged-and-deleted path as a network failure.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected response code " + response.code());
                }
                inputStream = response.body().byteStream();
                os = new FileOutputStream(target);
                ByteStreams.copy(inputStream, os);
                completed = true;
            } catch (IOException e) {
                Timber.e(e, "");
            } finally {
                IOUtils.closeQuietly(os);
                IOUtils.closeQuietly(inputStream);
            }
            if (!completed) {
                target.delete();
                return null;
            }
            return target;
        }

        @Override
        protected Void doInBackground(SValue[]... sValues) {
            List<Uri> fileUris = new ArrayList<>();
            SValue[] values = sValues[0];
            if (values == null) {
                return null;
            }
            // Values other than SFileValue become text lines via toString. File values with a
            // non-file scheme use their cached copy if one exists. Otherwise audio and video
            // values are shared as text, and any other remote path is kept for download in the
            // next loop.
            for (SValue sValue : values) {
                Uri sourcePath = null;
                if (sValue instanceof SFileValue) {
                    final SFileValue fileValue = (SFileValue) sValue;
                    if (fileValue != null && StringUtils.isNotEmpty(fileValue.getPath())) {
                        sourcePath = Uri.parse(fileValue.getPath());
                        if (StringUtils.isNotEmpty(sourcePath.getScheme()) && !"file".equals(sourcePath.getScheme())) {
                            final File cachedFile = InternalStorageProvider.getInstance()
                                    .getAppStorage()
                                    .downloads()
                                    .newCachedFile(fileValue.getPath());
                            if (cachedFile.exists()) {
                                sourcePath = Uri.fromFile(cachedFile);
                            } else if (sValue instanceof SAudioValue || sValue instanceof SVideoValue) {
                                shareText.append(sValue.toString()).append(System.getProperty("line.separator"));
                                sourcePath = null;
                            }
                        } else {
                            // Paths with no scheme or the file scheme are kept as parsed and
                            // normalised in the second loop.
                            sourcePath = Uri.parse(fileValue.getPath());
                        }
                    }

                    if (sourcePath != null) {
                        fileUris.add(sourcePath);
                    }
                } else {
                    shareText.append(sValue.toString()).append(System.getProperty("line.separator"));
                }
            }
            for (Uri fileUri : fileUris) {
                Uri uri = fileUri;
                String scheme = fileUri.getScheme();
                if (scheme != null && scheme.startsWith("http")) {
                    final File downloaded = downloadFile(fileUri);
                    if (downloaded == null) {
                        shareText.append(fileUri.toString()).append(System.getProperty("line.separator"));
                        continue;
                    }
                    // java.io.File.toURI gives a file: URI for the downloaded copy.
                    uri = Uri.parse(downloaded.toURI().toString());
                } else if (StringUtils.isEmpty(scheme)) {
                    uri = Uri.parse("file://" + fileUri.getPath());
                }
                shareUris.add(uri);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A failure while dismissing the dialog is only logged, so sharing still starts.
            try {
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
            } catch (Exception e) {
                Timber.e(e, "onPostExecute");
            }
            startSharing(buttonId, shareUris, shareText);
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate progress dialog shown on the main thread before the background work
            // begins.
            dlg = ProgressDialog.show(context, "",
                    Utils.getLocalString("loadingLabel"), true);
        }
    }

    /**
     * Content changes, range changes and range removals each call refresh to update the menu and
     * the visibility of the list and empty view.
     */
    private class ShareInputArrayDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            refresh();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            refresh();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            refresh();
        }
    }
}
