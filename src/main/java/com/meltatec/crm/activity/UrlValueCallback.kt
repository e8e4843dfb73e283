package com.meltatec.crm.activity

import com.tencent.smtt.sdk.ValueCallback

object UrlValueCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
