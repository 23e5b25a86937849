/*
 * Closes a stream without throwing: null is ignored and an IOException is logged, but any other
 * exception from close still propagates to the caller.
 */
package sdk.pay.utils;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log2.error("close IOException = " + e.getMessage());
        }
    }
}
