/*
 * Permission helper bound to an Activity: it forwards requests and rationale checks to
 * ActivityCompat and uses the activity itself as its context.
 */
package sdk.pay.easypermissions.helper;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

/**
 * Helper class for an Activity.
 */
class ActivityPermissionHelper extends PermissionHelper<Activity> {

    public ActivityPermissionHelper(Activity activity) {
        super(activity);
    }

    @Override
    public void requestPermissions(String rationale, int positiveButton, int negativeButton, int code, String... perms) {
        // The rationale text and button ids are ignored; only the permissions and the request code
        // reach the system dialog.
        ActivityCompat.requestPermissions(getTarget(), perms, code);
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getTarget(), perm);
    }

    @Override
    public Context getContext() {
        return getTarget();
    }

}
