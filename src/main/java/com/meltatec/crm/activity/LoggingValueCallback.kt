/*
 * Shared ValueCallback that ignores the received string and only writes one fixed error-level log
 * line.
 */
package com.meltatec.crm.activity

import android.util.Log
import com.tencent.smtt.sdk.ValueCallback

object LoggingValueCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        Log.e("222", "callbackString");
    }
}
