/*
 * Collects the per-permission results of one request and answers two questions over all of them:
 * are they all granted, and are they all declared in the manifest. RxPermissionDispatcher.request
 * requires both to be true.
 */
package norranex.store2phone.com.permissiondispatcher;

import java.util.Collections;
import java.util.List;

/**
 * The results of one request for several permissions, in the order they were asked for.
 */
public class PermissionsReport {
    private final List<PermissionResult> results;

    PermissionsReport(List<PermissionResult> results) {
        this.results = Collections.unmodifiableList(results);
    }

    /**
     * An empty report gives true here and in the manifest check, since neither loop finds a
     * failing result.
     */
    public boolean isAllPermissionsGranted() {
        for (PermissionResult result : results) {
            if (!result.isGranted()) {
                return false;
            }
        }
        return true;
    }

    public boolean isAllPermissionsContainsInManifest() {
        for (PermissionResult result : results) {
            if (!result.isContainsInManifest()) {
                return false;
            }
        }
        return true;
    }
}
