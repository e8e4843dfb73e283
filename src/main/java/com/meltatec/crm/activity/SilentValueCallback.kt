package com.meltatec.crm.activity

import com.tencent.smtt.sdk.ValueCallback

object SilentValueCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
