/*
 * Helper for devices below API 23, where permissions are granted at install: requests fail with
 * IllegalStateException, no rationale is shown, and no context is returned.
 */
package sdk.pay.easypermissions.helper;

import android.content.Context;

/**
 * A permissions helper for API < Marshmallow.
 */
class LegacyPermissionHelper extends PermissionHelper<Object> {

    public LegacyPermissionHelper(Object host) {
        super(host);
    }

    @Override
    public void requestPermissions(String rationale, int positiveButton, int negativeButton, int code, String... perms) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        // Always false, so the inherited isPermissionDenied reports every permission as denied for
        // this helper.
        return false;
    }

    @Override
    public Context getContext() {
        return null;
    }

}
