package com.meltatec.crm.activity

import com.tencent.smtt.sdk.ValueCallback

internal object NoopValueCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
