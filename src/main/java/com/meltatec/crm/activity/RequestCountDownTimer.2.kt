package com.meltatec.crm.activity

import android.os.CountDownTimer

import com.meltatec.crm.model.WebModel

import app.network.NetworkConfig
import app.network.SchedulerTransformers

import i.z

/**
 * 倒计时结束后提交请求
 */
class RequestCountDownTimer(
    private val webViewActivity: WebViewActivity,
    private val url: String,
    private val requestBody: z,
    private val webModel: WebModel,
    time: Long,
    step: Long,
) : CountDownTimer(time, step) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        cancel()
        NetworkConfig.loginType = 1
        
        NetworkConfig.getInstance().apiService
            .postToUrlWithLang(NetworkConfig.lang, url, requestBody)
            .compose(SchedulerTransformers.applySchedulers(webViewActivity))
            .subscribe(AwardObserver(this, webViewActivity.currentPage))

    }
}
