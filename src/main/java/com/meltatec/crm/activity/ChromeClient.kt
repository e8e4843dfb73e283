/*
 * Connects the X5 web view in WebViewActivity to the activity's screen. It reports page console
 * errors together with the stored user id, drives the activity's progress bar, and picks the
 * toolbar title from each page title. It moves fullscreen custom views into the web view container
 * in landscape and returns to portrait when they are hidden. It sends file choosing to an image
 * picker. When a page title matches the model's countTitle, it runs a single countdown that ends
 * in reportTaskCharge. The state it shares with the activity is progressView, useTitle,
 * isCounting, refreshTimer and filePathCallback.
 */
package com.meltatec.crm.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.AppLogger
import app.util.LogReporter
import app.util.PrefKeys
import app.util.PrefsUtils
import app.util.StatusBarUtil
import com.meltatec.crm.R
import com.meltatec.crm.view.X5WebView
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

internal class ChromeClient(private val activity: WebViewActivity) : WebChromeClient() {
    /**
     * Non-null only while a fullscreen view is attached to webviewContainer, and onShowCustomView
     * uses it to refuse a second view.
     */
    var customView: View? = null
    var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null
        private set

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // Only ERROR-level messages are logged and reported; every level still goes to super.
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            val message =
                "用户：" + PrefsUtils.getString(PrefKeys.userIdKey) + "行数：" + consoleMessage.lineNumber() + "," + "错误：" + consoleMessage.message() + "---" + "源ID：" + consoleMessage.sourceId();
            AppLogger.error(message);
            LogReporter.instance.reportLog(
                message,
                "onConsoleMessage"
            )
        }
        return super.onConsoleMessage(consoleMessage)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onHideCustomView() {
        // The web view is made visible before the null check, so it comes back even when no custom
        // view is attached.
        activity.findViewById<X5WebView>(R.id.webView).setVisibility(View.VISIBLE)
        if (customView == null) {
            return
        }
        customView!!.visibility = View.GONE
        val frameLayout = activity.webviewContainer
        frameLayout?.removeView(customView)
        customViewCallback?.onCustomViewHidden()
        customView = null
        // Undoes onShowCustomView by locking portrait again and restoring the status bar mode.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        StatusBarUtil.setStatusBarMode(activity, true, false);
        super.onHideCustomView()
    }

    override fun onProgressChanged(webView: WebView?, i: Int) {
        // At 100 the bar is hidden; any other value shows it if needed and sets that value.
        if (i == 100) {
            activity.progressView!!.visibility = View.GONE
        } else {
            if (!activity.progressView!!.isShown) {
                activity.progressView!!.visibility = View.VISIBLE
            }
            activity.progressView!!.setProgress(i)
        }
        super.onProgressChanged(webView, i)
    }

    override fun onReceivedTitle(webView: WebView?, title: String?) {
        super.onReceivedTitle(webView, title)
        // A title that starts with http is probably just the URL, so it never replaces the toolbar
        // text.
        if (title == null || title.startsWith("http")) {
            return
        }
        if (!webView!!.url!!.equals(title) && webView.url!!.contains(title!!)) {
            val titleView = activity.findViewById<TextView>(R.id.tv_title)
            titleView.text = title
        }
        // A non-empty title not found in the URL wins, and the literal "null" becomes empty text;
        // otherwise useTitle forces the title once and is then cleared.
        if (!TextUtils.isEmpty(title) && !webView.url!!.contains(title!!)) {
            val titleView = activity.findViewById<TextView>(R.id.tv_title)
            if ("null" == title) {
                titleView.text = ""
            } else {
                titleView.text = title
            }
        } else if (activity.useTitle) {
            activity.useTitle = false
            activity.findViewById<TextView>(R.id.tv_title).setText(title)
        }
        val titleView = activity.findViewById<TextView>(R.id.tv_title)
        Log.e("webView标题Received", titleView.text.toString())
        // Below API 23 only, a title containing 404 puts the 404 image on tv_state, if that view
        // exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (title!!.contains("404") && activity.findViewById<TextView?>(R.id.tv_state) != null) {
                val stateView = activity.findViewById<TextView>(R.id.tv_state)
                stateView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    R.drawable.image_404,
                    0,
                    0
                )
            }
        }
        // A second matching title cannot start another countdown while isCounting is true or a
        // timer is still stored in refreshTimer; a countTime of 0 also avoids dividing by zero
        // below.
        if (activity.webModel?.params?.countTitle != null && title!! == activity.webModel!!.params!!.countTitle
            && !activity.isCounting && activity.webModel!!.params!!.countTime != 0 && activity.refreshTimer == null
        ) {
            activity.findViewById<ConstraintLayout>(R.id.count_view).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.count_point).text =
                "奖励+" + activity.webModel!!.params!!.completeValue + "分"
            activity.isCounting = true
            if (activity.refreshTimer == null) {
                // 500 ms are added as padding, so countTime 10 gives 10500 ms.
                val millisInFuture = activity.webModel!!.params!!.countTime * 1000L + 500
                // Uses integer division, so countTime 10 gives 100/10/2 = 5, and any countTime
                // above 50 gives 0.
                val initialValue = 100 / activity.webModel!!.params!!.countTime / 2
                val countDownTimer: CountDownTimer = object : CountDownTimer(
                    millisInFuture,
                    10
                ) {
                    override fun onTick(millisUntilFinished: Long) {
                        // This is the percentage of time still left; with 5250 of 10500 ms left, l
                        // is 50 and the bar shows 100 - 50 + 5 = 55.
                        val l = millisUntilFinished * 100 / millisInFuture
                        AppLogger.debug(l.toString())
                        val i = 100 - l + initialValue
                        activity.findViewById<ProgressBar>(R.id.count_progress).progress = i.toInt()
                        val seconds = (millisUntilFinished / 1000).toInt()
                        activity.findViewById<TextView>(R.id.count_title).text =
                            "··再浏览" + seconds + "秒··"
                        // Once less than one second is left, onFinish runs by hand; cancel then
                        // stops the timer's own onFinish, so reportTaskCharge runs once.
                        if (seconds <= 0) {
                            onFinish()
                            cancel()
                        }
                    }

                    override fun onFinish() {
                        activity.isCounting = false
                        activity.findViewById<ConstraintLayout>(R.id.count_view).visibility =
                            View.GONE
                        activity.reportTaskCharge(activity.webModel!!)
                    }
                }
                countDownTimer.start()
                activity.refreshTimer = countDownTimer
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onShowCustomView(view: View?, customViewCallback: IX5WebChromeClient.CustomViewCallback?) {
        super.onShowCustomView(view, customViewCallback)
        // If a view is already shown, the new request is refused at once through its own callback.
        if (customView != null) {
            customViewCallback!!.onCustomViewHidden()
            return
        }
        customView = view
        val frameLayout = activity.webviewContainer
        frameLayout?.addView(customView)
        this.customViewCallback = customViewCallback
        activity.findViewById<X5WebView>(R.id.webView).setVisibility(View.GONE)
        StatusBarUtil.setTranslucentStatus(activity);
        // Landscape and a translucent status bar stay until onHideCustomView restores them.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        valueCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        val intent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Always opens the external-storage image picker with request code 99, ignoring
        // fileChooserParams; the activity later answers through filePathCallback.
        activity.startActivityForResult(intent, 99)
        activity.filePathCallback = valueCallback
        return true
    }

    /**
     * The older single-Uri overload just defers to super.
     */
    override fun openFileChooser(valueCallback: ValueCallback<Uri>?, s: String?, s2: String?) {
        super.openFileChooser(valueCallback, s, s2)
    }
}
