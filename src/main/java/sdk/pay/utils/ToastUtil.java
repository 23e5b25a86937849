/*
 * Shows short toasts from any thread by checking whether the caller runs on the main looper.
 */
package sdk.pay.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtil {

    /**
     * Shows a short toast; from another thread it is posted to the UI thread.
     */
    public static void show(final Context context, final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            // Posts back into show, which now runs on the main looper and takes the first branch;
            // the context is held until the post runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, text);
                }
            });
        }
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }
}
