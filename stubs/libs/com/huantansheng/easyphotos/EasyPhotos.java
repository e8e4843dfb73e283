/*
 * Small working replacement for the EasyPhotos library (com.huantansheng.easyphotos), which the Maven
 * registry does not serve. Written from the app's calls (NativeApis: openCamera, recgFaceCamera, getImages):
 * the camera goes through the system's capture intent, the album through the system's picker.
 */
package com.huantansheng.easyphotos;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public final class EasyPhotos {

    private EasyPhotos() {
    }

    /** Takes one photo with the system camera; the builder needs the FileProvider authority. */
    public static AlbumBuilder createCamera(FragmentActivity activity) {
        return new AlbumBuilder(activity, true);
    }

    /**
     * Picks photos with the system picker. The system picker shows no camera button of ours, so
     * isShowCamera is not used; the picker loads its own thumbnails, so the engine is not used either.
     */
    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean isShowCamera, ImageEngine imageEngine) {
        return new AlbumBuilder(activity, false);
    }
}
