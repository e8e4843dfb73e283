/*
 * Part of the small working replacement for EasyPhotos (com.huantansheng.easyphotos), written from the
 * app's calls: the result of a camera shot or an album pick.
 */
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class SelectCallback {

    /** The photos taken or picked, and whether the "original" option was on. */
    public abstract void onResult(ArrayList<Photo> photos, boolean isOriginal);
}
