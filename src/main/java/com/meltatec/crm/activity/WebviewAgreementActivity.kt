/*
 * Shows a web page in a Tencent X5 WebView below an optional header with a title and a back
 * button. onCreate sets the layout, then initWebView configures the WebView, reads the launch
 * extras into the fields, colours the header and loads the page. The view properties look up their
 * views on every access, so they work only after setContentView.
 */
package com.meltatec.crm.activity

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

import com.meltatec.crm.R
import com.tencent.smtt.sdk.WebView

class WebviewAgreementActivity : AppCompatActivity() {

    /**
     * These four start empty and are filled only from matching intent extras. An empty textColor
     * or bgRGB keeps the layout's colours.
     */
    private var webUrl = ""
    private var textColor = ""
    private var bgRGB = ""
    private var title = ""
    private val view3 get() = findViewById<View>(R.id.view3)!!
    private val tv_title get() = findViewById<TextView>(R.id.tv_title)!!
    private val iv_back get() = findViewById<View>(R.id.iv_back)!!
    private val webView get() = findViewById<WebView>(R.id.webView)!!

    /**设置头部导航可见性*/
    private fun setHeaderVisibility(visibility: Int) {
        // The header keeps the layout's own visibility unless the "show" extra is true.
        view3.visibility = visibility
        tv_title.visibility = visibility
        iv_back.visibility = visibility
    }

    private fun initListeners() {

    }

    private fun initWebView() {
        webView.settings.blockNetworkImage = false
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.allowFileAccess = true
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.useWideViewPort = true
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.blockNetworkImage = false
        webView.settings.setAppCacheEnabled(true)
        webView.settings.domStorageEnabled = true
        webView.settings.setGeolocationEnabled(true)
        webView.settings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        webView.settings.setGeolocationEnabled(true)
        // Images load automatically only on KitKat and newer.
        webView.settings.loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        // The marker is appended straight onto the existing user agent, with no separator.
        webView.settings.userAgentString += "mpm24_android"
        // Remote debugging of page content is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
        webView.settings.javaScriptEnabled = true
        // The activity must be started with extras, and a listed string key holding null throws
        // through the !!. Keys not listed are ignored.
        val bundleExtra = intent.extras!!
        for (key in bundleExtra.keySet()) {
            when (key) {
                "webUrl" -> webUrl = bundleExtra.getString(key)!!
                "title" -> title = bundleExtra.getString(key)!!
                "show" -> {
                    if (bundleExtra.getBoolean(key))
                        setHeaderVisibility(View.VISIBLE)
                }
                "titleRGB" -> textColor = bundleExtra.getString(key)!!
                "bgRGB" -> bgRGB = bundleExtra.getString(key)!!
                "needExitBtn" -> Integer.parseInt(bundleExtra.getString(key)!!)
            }
        }
        // Colours apply only when both strings are set. Each holds "r,g,b" with whitespace
        // removed, e.g. " 12, 34 ,56" gives 12, 34 and 56. Fewer than three parts or a non-number
        // throws.
        if (textColor != "" && bgRGB != "") {
            val textRgbS = textColor.split(",")
            tv_title.setTextColor(
                Color.rgb(
                    textRgbS[0].replace("\\s".toRegex(), "").toInt(),
                    textRgbS[1].replace("\\s".toRegex(), "").toInt(),
                    textRgbS[2].replace("\\s".toRegex(), "").toInt()
                )
            )
            val bgRgbS = bgRGB.split(",")
            val bgRgbInt: IntArray =
                intArrayOf(
                    bgRgbS[0].replace("\\s".toRegex(), "").toInt(),
                    bgRgbS[1].replace("\\s".toRegex(), "").toInt(),
                    bgRgbS[2].replace("\\s".toRegex(), "").toInt()
                )
            // The same background goes on the title, the back button and view3, so the whole
            // header shares one colour.
            tv_title.setBackgroundColor(Color.rgb(bgRgbInt[0], bgRgbInt[1], bgRgbInt[2]))
            iv_back.setBackgroundColor(Color.rgb(bgRgbInt[0], bgRgbInt[1], bgRgbInt[2]))
            view3.setBackgroundColor(Color.rgb(bgRgbInt[0], bgRgbInt[1], bgRgbInt[2]))
        }
        iv_back.setOnClickListener {
            finish()
        }
        tv_title.text = title
        webView.loadUrl(webUrl)

    }

    @SuppressLint("RestrictedApi")
    @LayoutRes
    protected fun getLayoutId(): Int {
        return R.layout.activity_webview_agreement
    }

    /**
     * setContentView must come before initWebView, because the view getters need the inflated
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initListeners()
        initWebView()
    }
}
