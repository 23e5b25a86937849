/*
 * Checks and requests write access to external storage through EasyPermissions, whose check
 * answers true below API 23.
 */
package sdk.pay.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import sdk.pay.easypermissions.EasyPermissions;

public final class PermissionUtils {

    /**
     * The request code that the result of the storage request comes back with.
     */
    public static final int REQUEST_STORAGE = 1;

    public static boolean hasStoragePermission(Context context) {
        return EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestStoragePermission(Activity activity) {
        // The Chinese text is the rationale passed on to PermissionHelper, along with the
        // platform's OK and Cancel labels.
        EasyPermissions.requestPermissions(activity, "需要存储权限来保存二维码", REQUEST_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
