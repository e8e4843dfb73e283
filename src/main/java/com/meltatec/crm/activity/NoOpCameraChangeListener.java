/*
 * Camera-change listener whose two callbacks, during and after a camera move, have empty bodies,
 * so every camera change is ignored.
 */
package com.meltatec.crm.activity;

import com.amap.api.maps2d.model.CameraPosition;

import com.amap.api.maps2d.AMap;

// 自定义 CameraChangeListener 作为 OnCameraChangeListener 的参数
public final class NoOpCameraChangeListener implements AMap.OnCameraChangeListener {
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }
}
