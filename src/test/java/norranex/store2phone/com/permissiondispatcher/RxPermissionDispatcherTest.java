/*
 * Tests RxPermissionDispatcher with a Robolectric activity that subclasses
 * RxPermissionDispatcherActivity. Each test subscribes to a request, checks through the activity's
 * shadow which permissions were actually asked for, and answers by calling
 * onRequestPermissionsResult with the request code the shadow recorded. Results reach the observer
 * only after that answer and a later resume, or a direct call to onPostResume. A permission not
 * declared in the manifest is left out of the request but still counted in the report.
 */
package norranex.store2phone.com.permissiondispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norranex.forms.R;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A control asks for a runtime permission through the activity that hosts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RxPermissionDispatcherTest {

    /**
     * HostActivity is public and static so Robolectric can create it.
     */
    public static class HostActivity extends RxPermissionDispatcherActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme has to be set before super.onCreate so the activity is created with it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void grantedCameraArrivesOnceTheActivityResumes() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();

        TestObserver<PermissionResult> results =
                new RxPermissionDispatcher(activity).requestPermissionResultEach(Manifest.permission.CAMERA).test();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        results.assertNoValues();

        // Reusing the recorded request code lets the dispatcher match the answer to its own
        // request.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The granted result is emitted only after this pause, resume and post-resume cycle, not
        // at onRequestPermissionsResult.
        controller.pause().resume().postResume();

        results.assertValueCount(1).assertComplete();
        assertTrue(results.values().get(0).isGranted());
        // CAMERA is declared in the manifest, so the result reports it as contained.
        assertTrue(results.values().get(0).isContainsInManifest());
    }

    @Test
    public void permissionMissingFromTheManifestIsReportedWithoutAsking() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        TestObserver<PermissionsReport> report = new RxPermissionDispatcher(activity)
                .requestReport(Manifest.permission.CAMERA, Manifest.permission.READ_SMS).test();

        // Only the declared permission is asked for.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Only CAMERA is answered, because READ_SMS was never asked for.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onPostResume();

        report.assertValueCount(1);
        // READ_SMS is undeclared, so both checks are false even though CAMERA was granted.
        assertFalse(report.values().get(0).isAllPermissionsGranted());
        assertFalse(report.values().get(0).isAllPermissionsContainsInManifest());
    }
}
