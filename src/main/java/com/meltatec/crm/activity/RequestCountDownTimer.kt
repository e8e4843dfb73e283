package com.meltatec.crm.activity

import android.view.View
import android.widget.ProgressBar
import app.network.NetworkConfig
import app.util.ActivityStack
import app.util.ToastUtils
import com.meltatec.crm.R
import com.meltatec.crm.model.BaseModels
import com.meltatec.crm.model.WebModel
import com.meltatec.crm.networks.BaseObserver
import com.meltatec.crm.view.X5WebView
import com.tencent.smtt.sdk.ValueCallback
import g.a.x.a

private object EvaluateCallbackHome : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {}
}

private object EvaluateCallbackWeb : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {}
}

internal object RequestCountDownTimer {

    class AwardObserver(
        val activity: WebViewActivity,
        private val model: WebModel,
        disposable: a) : BaseObserver<BaseModels<Any>>(disposable) {
        override fun onSuccess(awardData: BaseModels<Any>) {
            activity.findViewById<ProgressBar>(R.id.uploadProgressBar).setVisibility(View.GONE)
            NetworkConfig.loginType = 0
            if (200 == awardData.code) {
                // 成功后回调上一个页面
                val activities = ActivityStack.instance!!.activities!!
                if (activities.size > 1) {
                    val activity = activities[activities.size - 2]
                    val evaluateJs = model.callback + "('" + model.params.businessId + "')"
                    if (activity is WebViewActivity) {
                        activity.findViewById<X5WebView>(R.id.webView).evaluateJavascript(evaluateJs, EvaluateCallbackHome)
                    } else if (activity is HomeActivity) {
                        activity.findViewById<X5WebView>(R.id.webView).evaluateJavascript(evaluateJs, EvaluateCallbackWeb)
                    }
                }
                activity.showAward(model.params.completeValue)
            } else {
                ToastUtils.showShortFormatted("请前往系统任务领取任务奖励")
            }
        }

        override fun onFailure(error: String?) {
            activity.findViewById<ProgressBar>(R.id.uploadProgressBar).setVisibility(View.GONE)
            NetworkConfig.loginType = 0
        }
    }

}
