/*
 * Part of the small working replacement for EasyPhotos (com.huantansheng.easyphotos), written from the
 * app's calls: one photo taken or picked, with the members the app reads.
 */
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

public class Photo {

    /** The uri to open the photo with (content uri of the FileProvider or of the picker). */
    public Uri uri;
    /** Absolute path of a readable file holding the photo. */
    public String path;

    public Photo(Uri uri, String path) {
        this.uri = uri;
        this.path = path;
    }
}
