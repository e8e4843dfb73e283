package app.util;

import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

/**
 * Takes the com.tencent.smtt.sdk WebView, not android.webkit.WebView.
 */
public class WebViewHelper {

    public static void setupWebView(WebView webView, TextView textView) {
    }

    public static void resetWebView(WebView webView, TextView textView) {
    }
}
