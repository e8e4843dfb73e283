package com.meltatec.crm.activity

import com.tencent.smtt.sdk.ValueCallback

/**
 * Callback for when a value must be supplied but its result is ignored.
 */
object NoOpValueCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) { }
}
