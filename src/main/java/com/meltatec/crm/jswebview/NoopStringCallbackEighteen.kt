/*
 * Receives a string value from the callback and discards it, including null.
 */
package com.meltatec.crm.jswebview

import com.tencent.smtt.sdk.ValueCallback

object NoopStringCallbackEighteen : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {}
}
