package norranex.store2phone.com.permissiondispatcher;

/**
 * The answer to a runtime request for one permission, as delivered to the subject registered
 * for it in RxPermissionDispatcherActivity.
 */
public class Permission {
    private final String name;
    private final boolean granted;
    private final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    public String getName() {
        return name;
    }

    public boolean isGranted() {
        return granted;
    }

    public boolean isShouldShowRequestPermissionRationale() {
        return shouldShowRequestPermissionRationale;
    }
}
