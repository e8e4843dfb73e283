/*
 * Lazily created singleton for EasyPhotos.
 */
package com.meltatec.crm.model;

import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * The one image engine handed to EasyPhotos' album.
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine getInstance() {
        // The instance is created on the first call and the same one is returned after that.
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }
}
