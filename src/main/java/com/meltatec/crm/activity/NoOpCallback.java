package com.meltatec.crm.activity;

import com.amap.api.maps2d.AMap;

/**
 * Stateless callback shared through INSTANCE. onMapLoaded() does nothing.
 */
public final class NoOpCallback implements AMap.OnMapLoadedListener {

    public static final NoOpCallback INSTANCE = new NoOpCallback();

    @Override
    public final void onMapLoaded() {
    }
}
