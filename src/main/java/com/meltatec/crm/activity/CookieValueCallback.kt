package com.meltatec.crm.activity

import com.tencent.smtt.sdk.ValueCallback

object CookieValueCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
