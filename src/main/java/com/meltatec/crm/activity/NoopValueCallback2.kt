package com.meltatec.crm.activity

import com.tencent.smtt.sdk.ValueCallback

object NoopValueCallback2 : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
