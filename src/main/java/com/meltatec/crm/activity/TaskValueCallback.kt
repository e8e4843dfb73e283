package com.meltatec.crm.activity

import com.tencent.smtt.sdk.ValueCallback

object TaskValueCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
