package app.util;

import android.widget.TextView;

import com.meltatec.crm.R;
import com.meltatec.crm.utlis.NetworkUtils;
import com.tencent.smtt.sdk.WebView;

/**
 * Takes the com.tencent.smtt.sdk WebView, not android.webkit.WebView. The TextView is the state
 * view of the page's no-network panel.
 */
public class WebViewHelper {

    /**
     * Run when a page starts and finishes: offline, the state view shows the no-network image.
     */
    public static void setupWebView(WebView webView, TextView textView) {
        if (!NetworkUtils.isConnected()) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_nonet, 0, 0);
        }
    }

    /**
     * Run when a page fails: the state view shows the error image and the WebView shows the
     * error page for the failed address in place of the browser's own.
     */
    public static void resetWebView(WebView webView, TextView textView) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_404, 0, 0);
        webView.loadDataWithBaseURL(null, StringUtils.buildErrorHtml(webView.getUrl()), "text/html", "utf-8", null);
    }
}
