/*
 * Static helper whose only state is a cursor that it opens and closes within the same call.
 */
package com.meltatec.crm.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked or cropped image's uri into a file path.
 */
public class GlideEngineModel {

    /**
     * A file uri, or a bare path, gives its path; a content uri gives the media store's data
     * column. Null when the uri is null or the path can't be found.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri without a scheme, such as "/sdcard/a.jpg", is taken as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        // Any other scheme, http for example, falls through and gives null.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the DATA column is requested; a provider without that column gives an index of
            // -1.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                // moveToFirst is false on an empty cursor, which leaves path null.
                if (cursor.moveToFirst() && index > -1) {
                    path = cursor.getString(index);
                }
                // The cursor is closed whether or not a path was found.
                cursor.close();
            }
        }
        return path;
    }
}
