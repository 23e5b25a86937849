/*
 * Forwards each call to android.util.Log under a single tag. trace and verbose both log at
 * verbose, debug and log at debug, and info and notice at info, while warn and error each use
 * their own level.
 */
package sdk.pay.utils;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public final class Log2 {

    private static final String TAG = "PaySDK";

    public static void trace(String msg) {
        Log.v(TAG, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void notice(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
