/*
 * Checks, requests and reports Android runtime permissions. hasPermissions asks ContextCompat, and
 * requestPermissions hands the rationale to PermissionHelper with the platform's OK and Cancel
 * labels. onRequestPermissionsResult turns the raw arrays from the activity's result into granted
 * and denied lists for PermissionCallbacks receivers.
 */
package sdk.pay.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import sdk.pay.easypermissions.helper.PermissionHelper;

/**
 * Runtime permissions on the helpers beside it.
 */
public class EasyPermissions {

    /**
     * Extends the support library's raw result callback, so an implementor also receives
     * onRequestPermissionsResult and can forward it here.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Below API 23 every permission is granted at install.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // With no permissions passed the loop is skipped and the answer is true; the first
        // permission not granted ends the check with false.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        PermissionHelper.create(host).requestPermissions(rationale, android.R.string.ok,
                android.R.string.cancel, requestCode, perms);
    }

    /**
     * Splits the result into granted and denied permissions and hands each non-empty list to every
     * receiver that implements PermissionCallbacks.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults is read at each index of permissions, so it must be at least as long.
        // Example: permissions [A, B] with results [granted, denied] give granted [A] and denied
        // [B].
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Receivers that don't implement PermissionCallbacks are skipped; each one that does hears
        // granted before denied, and all of them get the same two list objects.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }

    /**
     * True after a denial with "don't ask again", when no rationale would be shown.
     */
    public static boolean permissionPermanentlyDenied(Activity host, String deniedPermission) {
        return PermissionHelper.create(host).isPermissionDenied(deniedPermission);
    }
}
