/*
 * Each check looks up one fixed package name. getPackageInfo throws NameNotFoundException when the
 * package isn't installed, and that becomes false.
 */
package sdk.pay.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the client app of a pay type is installed.
 */
public final class PayAppChecker {

    public static boolean isWeChatAvailable(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isAliPayAvailable(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isQQPayAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra package details; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
