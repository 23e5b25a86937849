/*
 * Base for helpers that hold a host object and route permission requests and rationale checks for
 * it; create picks the subclass by platform version.
 */
package sdk.pay.easypermissions.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * Permission helper class that wraps the different request permission methods in Support Library.
 *
 */
public abstract class PermissionHelper<T> {

    private T target;

    public PermissionHelper(T target) {
        this.target = target;
    }

    public T getTarget() {
        return target;
    }

    public abstract Context getContext();

    public abstract void requestPermissions(String rationale, int positiveButton, int negativeButton, int code, String... perms);

    public static PermissionHelper create(Activity host) {
        // Below Marshmallow (API 23) the legacy helper is returned; otherwise the Activity helper
        // is returned.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? new LegacyPermissionHelper(host) : new ActivityPermissionHelper(host);
    }


    public abstract boolean shouldShowRationale(String perm);

    public boolean isPermissionDenied(String perm) {
        // A permission counts as denied whenever no rationale should be shown; for example, a
        // rationale result of true gives false here.
        return !shouldShowRationale(perm);
    }

}
