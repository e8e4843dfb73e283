/*
 * X5 WebView client for WebViewActivity that keeps the activity's loading, title, no-network and
 * back-button views in step with page loads and reroutes some links. onPageStarted shows loading
 * and shows the no-network overlay when offline. onPageFinished hides that overlay and decides
 * whether the back button shows. Load and HTTP errors reset the view only when the activity
 * reports a load error. tel: links open the dialer. alipay and weixin scheme links open a
 * confirmation dialog whose listeners read the Ref holders built here.
 */
package com.meltatec.crm.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.ViewIds
import app.util.MediaStateManager
import app.util.WebViewHelper
import app.util.AppUtils
import com.meltatec.crm.R
import com.meltatec.crm.utlis.NetworkUtils
import com.meltatec.crm.view.X5WebView
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

class WebViewClientImpl(val activity: WebViewActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Log.e("webView标题onPageFinished", url.toString())
        // The overlay shown in onPageStarted while offline is hidden here only once
        // activity.checkNetwork() returns true.
        if (activity.checkNetwork()) {
            val viewById = activity.findViewById<LinearLayout>(ViewIds.ll_not_network)
            viewById.visibility = View.GONE
        }
        WebViewHelper.setupWebView(activity.findViewById<X5WebView>(ViewIds.webView), activity.findViewById<TextView>(
            ViewIds.tv_state))
        // The back button shows only when the history index is above 0 and needExitBtn is 1. For
        // example, index 2 with needExitBtn 1 shows it, while index 0 or needExitBtn 0 hides it.
        if (activity.findViewById<X5WebView>(ViewIds.webView).copyBackForwardList().getCurrentIndex() == 0 || activity.needExitBtn != 1) {
            val viewById2 = activity.findViewById<TextView>(ViewIds.btn_back)
            viewById2.setVisibility(View.GONE)
        } else {
            val viewById3 = activity.findViewById<TextView>(ViewIds.btn_back)
            viewById3.setVisibility(View.VISIBLE)
        }
        MediaStateManager.getInstance().reset()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

        super.onPageStarted(view, url, favicon)
        activity.showLoading(true)
        // An empty pageTitle leaves the title view's current text unchanged.
        if (activity.pageTitle != "") {
            val viewById = activity.findViewById<TextView>(ViewIds.tv_title)
            viewById.setText(activity.pageTitle)
        }
        if (!NetworkUtils.isConnected()) {
            val viewById2 = activity.findViewById<LinearLayout>(ViewIds.ll_not_network)
            viewById2.visibility = View.VISIBLE
        }
        WebViewHelper.setupWebView(activity.findViewById<X5WebView>(ViewIds.webView), activity.findViewById<TextView>(
            ViewIds.tv_state))
    }

    override fun onReceivedError(webView: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(webView, errorCode, description, failingUrl)
        // Both error callbacks reset the WebView and status view only when the activity reports a
        // load error; otherwise only the superclass runs.
        if (activity.hasLoadError()) {
            WebViewHelper.resetWebView(activity.findViewById<X5WebView>(ViewIds.webView), activity.findViewById<TextView>(ViewIds.tv_state))
        }
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        if (activity.hasLoadError()) {
            WebViewHelper.resetWebView(activity.findViewById<X5WebView>(ViewIds.webView), activity.findViewById<TextView>(ViewIds.tv_state))
        }
    }

    override fun onReceivedSslError(webView: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(webView, handler, error)
        CrashReport.setUserSceneTag(activity, 160484)
        handler!!.cancel()
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(webView: WebView?, request: WebResourceRequest): Boolean {
        // The Uri sits in a Ref so OpenLinkDialogListener can read it later as uriRef.
        val data = Ref.ObjectRef<Any?>()
        data.element = request.url
        // This tel: check runs on the original string, so it is case-sensitive. Returning true
        // stops the WebView from loading the link itself.
        if ((data.element as Uri).toString().startsWith("tel:")) {
            val intent = Intent(Intent.ACTION_DIAL).setData(data.element as Uri)
            activity.startActivity(intent)
            return true
        }
        // Lowercasing lets mixed-case schemes such as WEIXIN: match the prefix checks below.
        val url = (data.element as Uri).toString().lowercase()
        if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("weixin")) {
            val title = "\"${AppUtils.getAppName() }\""
            var type = Ref.ObjectRef<Any?>()
            type.element = null
            var url2 = Ref.ObjectRef<Any?>()
            url2.element = null
            // Every URL reaching here matched alipay or weixin, so exactly one branch runs and
            // type and url2 are never left null. A link starting alipays: sets the alipay label
            // and the alipay download Uri.
            if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                type.element = "\"${activity.resources.getString(R.string.string_alipay)}\""
                url2.element = Uri.parse("https://d.alipay.com")
            } else if (url.startsWith("weixin")) {
                type.element = "\"${activity.resources.getString(R.string.string_wechat)}\""
                url2.element = Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=com.tencent.mm&info=E04FD3DEDFCE4F1893377017DF5E0921")
            }
            val builder = AlertDialog.Builder(this.activity)
            // The as cast binds before the + operators, so only type.element is cast before being
            // appended to the message.
            builder.setMessage(title + this.activity.resources.getString(R.string.string_want_to_open) + type.element as String?)
            builder.setCancelable(false)
            // The listener receives data, type and url2 as uriRef, nameRef and targetRef. Cancel
            // passes a null listener, so it only dismisses the dialog.
            builder.setPositiveButton(this.activity.resources.getString(R.string.string_open), OpenLinkDialogListener(this, data, type, url2))
            builder.setNegativeButton(R.string.face_cancel, null)
            builder.create().show()
            // The link is consumed whether or not the user confirms, so the WebView never
            // navigates to the app scheme.
            return true
        }
        return super.shouldOverrideUrlLoading(webView, request)
    }

    /**
     * The string overload handles only tel: links; app schemes are intercepted only in the
     * WebResourceRequest overload above.
     */
    override fun shouldOverrideUrlLoading(webView: WebView?, s: String): Boolean {
        if (s.startsWith("tel:")) {
            val intent = Intent(Intent.ACTION_DIAL).setData(Uri.parse(s))
            activity.startActivity(intent)
            return true
        }
        return super.shouldOverrideUrlLoading(webView, s)
    }
}
