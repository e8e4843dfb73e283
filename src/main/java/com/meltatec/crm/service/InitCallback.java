/*
 * QbSdk pre-init callback that ignores both the view-init and core-init notifications.
 */
package com.meltatec.crm.service;

import com.tencent.smtt.sdk.QbSdk;

public final class InitCallback implements QbSdk.PreInitCallback {

    @Override
    public void onViewInitFinished(boolean isX5Core) {
    }

    @Override
    public void onCoreInitFinished() {
    }
}
