/*
 * Discards the value a JavaScript evaluation returns, for calls that require a ValueCallback.
 */
package com.meltatec.crm.activity

import com.tencent.smtt.sdk.ValueCallback

/**
 * Callback for when a value must be supplied but its result is ignored.
 */
object EmptyValueCallback : ValueCallback<String> {

    override fun onReceiveValue(value: String?) {
        // value 是调用 JS函数 返回的结果
    }

}
