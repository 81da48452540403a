package norranex.store2phone.com.permissiondispatcher;

/**
 * A permission's state after RxPermissionDispatcher asked for it. A permission the manifest does
 * not declare can never be granted at runtime: it is reported as not contained and not granted.
 */
public class PermissionResult extends Permission {
    private final boolean containsInManifest;

    PermissionResult(String name, boolean granted, boolean shouldShowRequestPermissionRationale,
                     boolean containsInManifest) {
        super(name, granted, shouldShowRequestPermissionRationale);
        this.containsInManifest = containsInManifest;
    }

    PermissionResult(Permission permission) {
        this(permission.getName(), permission.isGranted(),
                permission.isShouldShowRequestPermissionRationale(), true);
    }

    public boolean isContainsInManifest() {
        return containsInManifest;
    }
}
