/*
 * Measures and empties the app's internal and external cache folders by walking each tree
 * recursively. sizeOf adds up file lengths, and deleteContents removes the children depth first
 * but keeps the top folders themselves.
 */
package app.util;

import android.content.Context;

import com.meltatec.crm.MyApplication;

import java.io.File;

/**
 * The app's cache folders (internal and external), which hold the WebView cache.
 */
public class WebCacheCleaner {

    /**
     * Size in bytes.
     */
    public static long getTotalCacheSize() {
        Context context = MyApplication.getAppContext();
        // The external cache folder can be null when shared storage is unavailable; sizeOf counts
        // a null folder as 0 bytes.
        return sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
    }

    public static void clearAllCache() {
        Context context = MyApplication.getAppContext();
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for a folder it cannot read, which then counts as empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // A folder must be empty before delete can remove it, so the recursion has to run
                // before the delete call.
                deleteContents(child);
                child.delete();
            }
        }
    }
}
