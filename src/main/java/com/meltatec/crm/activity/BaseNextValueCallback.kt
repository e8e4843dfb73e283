package com.meltatec.crm.activity

import com.tencent.smtt.sdk.ValueCallback

object BaseNextValueCallback: ValueCallback<String> {
    override fun onReceiveValue(s: String?) {
        val onDone: () -> Unit = {}
    }
}
