/*
 * Android Service that, when created, starts QbSdk's X5 environment initialization with the
 * application context and an InitCallback whose callbacks do nothing. Binding to it throws
 * NotImplementedError, so only starting it is supported.
 */
package com.meltatec.crm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meltatec.crm.MyApplication;
import com.tencent.smtt.sdk.QbSdk;

import kotlin.NotImplementedError;

public final class AdvanceLoadX5Service extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        InitCallback callback = new InitCallback();
        QbSdk.initX5Environment(MyApplication.getContext(), callback);
    }
}
