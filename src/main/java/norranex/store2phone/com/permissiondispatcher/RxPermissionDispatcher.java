package norranex.store2phone.com.permissiondispatcher;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions through an RxPermissionDispatcherActivity. The request is made
 * when the returned observable is subscribed; the answers arrive once the activity resumes.
 */
public class RxPermissionDispatcher {
    private final RxPermissionDispatcherActivity activity;

    public RxPermissionDispatcher(RxPermissionDispatcherActivity activity) {
        this.activity = activity;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Emits true once when every permission is declared in the manifest and granted.
     */
    public Observable<Boolean> request(String... permissions) {
        return requestReport(permissions).map(report ->
                report.isAllPermissionsContainsInManifest() && report.isAllPermissionsGranted());
    }

    /**
     * Emits one report holding the results of all the permissions.
     */
    public Observable<PermissionsReport> requestReport(String... permissions) {
        return requestPermissionResultEach(permissions)
                .toList()
                .map(PermissionsReport::new)
                .toObservable();
    }

    /**
     * Emits one result per permission, in the order given.
     */
    public Observable<PermissionResult> requestPermissionResultEach(String... permissions) {
        return Observable.defer(() -> Observable.concatEager(requestEach(permissions)));
    }

    private List<Observable<PermissionResult>> requestEach(String... permissions) {
        List<String> declared = declaredPermissions();
        List<Observable<PermissionResult>> results = new ArrayList<>(permissions.length);
        List<String> unrequested = new ArrayList<>();

        for (String permission : permissions) {
            if (!declared.contains(permission)) {
                results.add(Observable.just(new PermissionResult(permission, false, false, false)));
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.isGranted(permission)) {
                results.add(Observable.just(new PermissionResult(permission, true, false, true)));
            } else if (activity.isRevoked(permission)) {
                results.add(Observable.just(new PermissionResult(permission, false, false, true)));
            } else {
                // A request already waiting for this permission is joined instead of asked again.
                PublishSubject subject = activity.getSubjectByPermission(permission);
                if (subject == null) {
                    subject = PublishSubject.create();
                    activity.setSubjectForPermission(permission, subject);
                    unrequested.add(permission);
                }
                results.add(((Observable<Object>) subject).map(given -> new PermissionResult((Permission) given)));
            }
        }

        if (!unrequested.isEmpty()) {
            activity.doPermissionsRequest(unrequested.toArray(new String[0]));
        }
        return results;
    }

    private List<String> declaredPermissions() {
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
        }
        return new ArrayList<>();
    }
}
