/*
 * An abstract activity base that turns Android runtime-permission requests and location-settings
 * resolution into RxJava PublishSubject emissions. A caller registers a subject per permission
 * name, then calls doPermissionsRequest. The system callback only stores the result arrays and
 * sets a flag. onPostResume later emits one Permission per entry, then completes and removes each
 * subject. Location settings work the same way: doLocationSettingsRequest keeps the subject,
 * onActivityResult records the outcome, and onPostResume emits it.
 */
package norranex.store2phone.com.permissiondispatcher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;

import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

public abstract class RxPermissionDispatcherActivity extends AppCompatActivity {
    private static final int PERMISSIONS_REQUEST_CODE = 42;
    private static final int CHECK_SETTINGS_CODE = 150;

    private static final String TAG = RxPermissionDispatcherActivity.class.getSimpleName();

    /**
     * Pending subjects keyed by permission name; an entry stays until setSubjectForPermission
     * replaces it or its result is sent.
     */
    private Map<String, PublishSubject> permissionSubjects = new HashMap<>();
    private PublishSubject settingsSubject;

    /**
     * The system callbacks set these flags and onPostResume clears them, so results wait until the
     * activity has resumed.
     */
    private boolean returningWithPermissionsResult = false;
    private boolean isSettingsGranted = false;
    private boolean returningWithSettingsResult = false;

    private String[] permissions;
    private int[] grantResults;
    private boolean[] shouldShowRequestPermissionRationale;

    public boolean containsByPermission(String permission) {
        return permissionSubjects.containsKey(permission);
    }

    /**
     * Shows the resolution dialog for the given settings result; if the intent can't be sent, the
     * subject gets false at once instead of waiting for onActivityResult.
     */
    public void doLocationSettingsRequest(PublishSubject subject, LocationSettingsResult locationSettingsResult) {
        settingsSubject = subject;
        Status status = locationSettingsResult.getStatus();

        try {
            status.startResolutionForResult(this, CHECK_SETTINGS_CODE);
        } catch (IntentSender.SendIntentException e) {
            Log.d(TAG, e.getMessage(), e);
            sendSettingsResult(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void doPermissionsRequest(String[] permissions) {
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    public PublishSubject getSubjectByPermission(String permission) {
        return permissionSubjects.get(permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    boolean isGranted(String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    boolean isRevoked(String permission) {
        // True when a device policy has revoked the permission for this package.
        return getPackageManager().isPermissionRevokedByPolicy(permission, getPackageName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (CHECK_SETTINGS_CODE == requestCode) {
            // Only RESULT_OK counts as granted; any other result code, such as a cancel, gives
            // false.
            isSettingsGranted = Activity.RESULT_OK == resultCode;
            returningWithSettingsResult = true;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // When both are pending in the same resume, permissions are emitted before settings. Each
        // flag is cleared whether or not it was set, so a result is sent at most once.
        if (returningWithPermissionsResult) {
            sendPermissionsResult(permissions, grantResults, shouldShowRequestPermissionRationale);
        }
        returningWithPermissionsResult = false;

        if (returningWithSettingsResult) {
            sendSettingsResult(isSettingsGranted);
        }
        returningWithSettingsResult = false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PERMISSIONS_REQUEST_CODE == requestCode) {
            // Rationale flags are read now, at callback time, one per permission and in the same
            // order as permissions and grantResults, so index i lines up in sendPermissionsResult.
            shouldShowRequestPermissionRationale = new boolean[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                shouldShowRequestPermissionRationale[i] = shouldShowRequestPermissionRationale(permissions[i]);
            }

            this.permissions = permissions;
            this.grantResults = grantResults;
            returningWithPermissionsResult = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    void sendPermissionsResult(String[] permissions, int[] grantResults, boolean[] shouldShowRequestPermissionRationale) {
        // For each entry the loop looks up the subject, removes it so a later request for the same
        // name needs a new subject, emits a Permission and completes.
        for (int i = 0, size = permissions.length; i < size; i++) {
            Log.d(TAG, "onRequestPermissionsResult  " + permissions[i]);

            PublishSubject subject = permissionSubjects.get(permissions[i]);
            if (subject == null) {
                Log.e(
                        TAG,
                        "RxPermissions.onRequestPermissionsResult invoked but didn't find the corresponding permission request."
                );
                // A name with no registered subject ends the loop, so later entries in the same
                // result are not emitted and their subjects stay in the map.
                return;
            }

            permissionSubjects.remove(permissions[i]);
            // For example, PERMISSION_GRANTED (0) gives granted true and PERMISSION_DENIED (-1)
            // gives false.
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(
                    new Permission(
                            permissions[i],
                            granted,
                            shouldShowRequestPermissionRationale[i]
                    )
            );
            subject.onComplete();
        }
    }

    void sendSettingsResult(boolean isSettingsGranted) {
        // Null until doLocationSettingsRequest has run; the field is not cleared after completing.
        if (settingsSubject != null) {
            settingsSubject.onNext(isSettingsGranted);
            settingsSubject.onComplete();
        }
    }

    /**
     * Replaces any subject stored for that name and returns the previous one, or null if there was
     * none.
     */
    public PublishSubject setSubjectForPermission(String permission, PublishSubject subject) {
        return permissionSubjects.put(permission, subject);
    }
}
