/*
 * Timer that ignores ticks and, when time runs out, posts requestBody to url and lets
 * AwardObserver handle the reply. NetworkConfig.loginType is 1 for the length of the request, and
 * both observer paths set it back to 0 and hide uploadProgressBar. A reply with code 200 calls the
 * JavaScript function named by model.callback on the activity just below the top of ActivityStack,
 * then shows the points bubble.
 */
package com.meltatec.crm.activity

import android.os.CountDownTimer
import android.view.View
import android.widget.ProgressBar
import app.network.NetworkConfig
import app.network.SchedulerTransformers
import app.util.ActivityStack
import app.util.ToastUtils
import com.meltatec.crm.R
import com.meltatec.crm.model.BaseModels
import com.meltatec.crm.model.WebModel
import com.meltatec.crm.networks.BaseObserver
import com.meltatec.crm.view.X5WebView
import com.tencent.smtt.sdk.ValueCallback
import io.reactivex.disposables.CompositeDisposable
import okhttp3.RequestBody

/**
 * Results of the evaluated JavaScript are ignored on both the Home and the Web side.
 */
private object EvaluateCallbackHome : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {}
}

private object EvaluateCallbackWeb : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {}
}

/**
 * 倒计时结束后提交请求
 */
class RequestCountDownTimer(
    private val webViewActivity: WebViewActivity,
    private val url: String,
    private val requestBody: RequestBody,
    private val webModel: WebModel,
    time: Long,
    step: Long,
) : CountDownTimer(time, step) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        cancel()
        NetworkConfig.loginType = 1
        
        // The request subscribes with the activity's CompositeDisposable, so it is held in the
        // same container as the activity's other requests.
        NetworkConfig.getInstance().apiService
            .submitToUrl(NetworkConfig.lang, url, requestBody)
            .compose(SchedulerTransformers.applySchedulers(webViewActivity))
            .subscribe(AwardObserver(webViewActivity, webModel, webViewActivity.disposable))

    }

    class AwardObserver(
        val activity: WebViewActivity,
        private val model: WebModel,
        disposable: CompositeDisposable) : BaseObserver<BaseModels<Any>>(disposable) {
        override fun onSuccess(awardData: BaseModels<Any>) {
            activity.findViewById<ProgressBar>(R.id.uploadProgressBar).setVisibility(View.GONE)
            NetworkConfig.loginType = 0
            if (200 == awardData.code) {
                // 成功后回调上一个页面
                val activities = ActivityStack.getInstance()!!.activities!!
                // The caller has to be the second activity from the top; for example, callback
                // refresh with businessId 7 runs refresh('7'). Activity types other than
                // WebViewActivity and HomeActivity get no call.
                if (activities.size > 1) {
                    val activity = activities[activities.size - 2]
                    val evaluateJs = model.callback + "('" + model.params.businessId + "')"
                    if (activity is WebViewActivity) {
                        activity.findViewById<X5WebView>(R.id.webView).evaluateJavascript(evaluateJs, EvaluateCallbackWeb)
                    } else if (activity is HomeActivity) {
                        activity.findViewById<X5WebView>(R.id.webView).evaluateJavascript(evaluateJs, EvaluateCallbackHome)
                    }
                }
                activity.showPointsBubble(model.params.completeValue)
            } else {
                // Any code other than 200 only shows this toast, with no bubble and no callback.
                ToastUtils.showShortFormatted("请前往系统任务领取任务奖励")
            }
        }

        override fun onFailure(error: String?) {
            activity.findViewById<ProgressBar>(R.id.uploadProgressBar).setVisibility(View.GONE)
            NetworkConfig.loginType = 0
        }
    }

}
