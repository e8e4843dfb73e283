/*
 * Sets up every instance the same way from either constructor, so the settings, the script bridge
 * and a title-forwarding chrome client are in place before any page loads. A host screen may hand
 * in a title view and a callback afterwards. The chrome client reads tvTitle only when a title
 * arrives, so a later setTvTitle still takes effect for the next page. showErrorPage swaps the
 * displayed content for generated HTML and leaves that setup untouched.
 */
package com.meltatec.crm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meltatec.crm.jswebview.NativeApis;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import app.util.StringUtils;

/**
 * The app's web view: a Tencent X5 WebView with the settings the CRM pages need, and the page's
 * native API ({@link NativeApis}) joined as "NativeApis", which the page calls as
 * window.NativeApis.postMessage(json). Where X5 is not loaded it runs on the system WebView.
 */
public class X5WebView extends WebView {

    /**
     * Marks the screen hosting the web view. It declares no methods.
     */
    public interface CallBack {
    }

    public CallBack callBack;

    /**
     * Shows the page title, when a screen hands one in.
     */
    public TextView tvTitle;

    public X5WebView(Context context) {
        super(context);
        initWebView();
    }

    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initWebView();
    }

    /**
     * Runs during construction, before any caller can load a URL, so the first page already has
     * JavaScript, DOM storage and the bridge object.
     */
    private void initWebView() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(true);
        // Each view gets its own bridge instance, built with this view as its argument.
        addJavascriptInterface(new NativeApis(this), "NativeApis");
        // Screens that set their own WebChromeClient replace this one and set the title themselves.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // A page without a title reports its URL, which is not shown.
                if (tvTitle != null && title != null && !title.startsWith("http")) {
                    tvTitle.setText(title);
                }
            }
        });
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setTvTitle(TextView tvTitle) {
        this.tvTitle = tvTitle;
    }

    /**
     * With true, replaces the page by the offline error page naming the current URL.
     */
    public void showErrorPage(Boolean show) {
        // With false nothing happens and the current page stays.
        if (show) {
            // getUrl() is read before the replacement load, so the error page names the address
            // that was showing. With a null base URL the generated HTML loads as about:blank.
            loadDataWithBaseURL(null, StringUtils.buildErrorHtml(getUrl()), "text/html", "utf-8", null);
        }
    }
}
