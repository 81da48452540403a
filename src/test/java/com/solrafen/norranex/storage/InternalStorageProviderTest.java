/*
 * Checks where cached download files land and how they are named, using the app key set through
 * init. The same URL always gives the same file. A different query string or a different app key
 * gives a different file. The extension comes from the URL path, and a version number adds a _vN
 * suffix before it.
 */
package com.solrafen.norranex.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The folders of the loaded app and the names of cached downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InternalStorageProviderTest {

    @Test
    public void cachedFilesAreStablePerUrlAndApp() {
        Context context = RuntimeEnvironment.getApplication();
        // The app key given here is part of where downloads live, so the re-init with app2 further
        // down is expected to move the same URL to another file.
        InternalStorageProvider.init(new StorageConfiguration.Builder(context).setAppKey("app1").build());
        InternalStorageProvider.Folder downloads = InternalStorageProvider.getInstance().getAppStorage().downloads();

        File report = downloads.newCachedFile("https://host/files/report.pdf?token=1");
        // A second call with the identical URL must return an equal File, so a download can be
        // found again.
        assertEquals(report, downloads.newCachedFile("https://host/files/report.pdf?token=1"));
        assertTrue(report.getName().endsWith(".pdf"));
        // Only the token value differs, so the whole query string, not just the path, goes into
        // the name.
        assertNotEquals(report, downloads.newCachedFile("https://host/files/report.pdf?token=2"));
        assertTrue(report.getParentFile().isDirectory());

        // With an explicit extension and version 2, the name is expected to end in _v2.pdf, and
        // newFile on the root follows the same _vN rule without an extension.
        File versioned = downloads.newCachedFile("https://host/x", "pdf", 2);
        assertTrue(versioned.getName().endsWith("_v2.pdf"));
        assertEquals("settings_v2",
                InternalStorageProvider.getInstance().getAppStorage().root().newFile("settings", 2).getName());

        InternalStorageProvider.init(new StorageConfiguration.Builder(context).setAppKey("app2").build());
        assertNotEquals(report, InternalStorageProvider.getInstance().getAppStorage().downloads()
                .newCachedFile("https://host/files/report.pdf?token=1"));
    }
}
