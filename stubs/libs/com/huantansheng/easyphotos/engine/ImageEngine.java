/*
 * Plain stand-in for EasyPhotos' image loading engine (com.huantansheng.easyphotos.engine.ImageEngine),
 * written from the app's calls. The app passes GlideEngine.getInstance() to EasyPhotos.createAlbum; the
 * stand-in album is the system picker, which loads its own images, so nothing of the engine is called.
 */
package com.huantansheng.easyphotos.engine;

/**
 * Declares no methods, unlike EasyPhotos' engine, which declares loading calls.
 */
public interface ImageEngine {
}
