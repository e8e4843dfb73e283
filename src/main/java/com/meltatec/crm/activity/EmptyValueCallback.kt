package com.meltatec.crm.activity

import com.tencent.smtt.sdk.ValueCallback

object EmptyValueCallback : ValueCallback<String> {

    override fun onReceiveValue(value: String?) {
        // value 是调用 JS函数 返回的结果
    }

}
