package sdk.pay.utils;

import android.content.Context;

import java.io.File;

public final class FileUtils {

    /**
     * Creates the folder and its parents; true when it exists afterwards.
     */
    public static boolean createDirectory(File dir) {
        // Checks isDirectory first, because mkdirs returns false for a folder that already exists.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The context is not used.
     */
    public static boolean createDirectory(Context context, File dir) {
        return createDirectory(dir);
    }
}
