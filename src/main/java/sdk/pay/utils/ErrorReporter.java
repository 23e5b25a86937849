package sdk.pay.utils;

import android.content.Context;

/**
 * Reports the SDK's failures to the log at error level.
 */
public final class ErrorReporter {

    /**
     * The one instance, made when the class loads.
     */
    private static final ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    /**
     * Nothing to set up: reports go to the log.
     */
    public void init(Context context) {
    }

    public void report(String msg) {
        Log2.error("report: " + msg);
    }

    /**
     * Same level as report; only the prefix tells the two apart.
     */
    public void reportFailure(String msg) {
        Log2.error("failure: " + msg);
    }
}
