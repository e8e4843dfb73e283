/*
 * Helpers shared by the misc tests. openPage builds a WebViewActivity on the home URL. The
 * constructor reaches the platform WebView behind X5WebView, so its Robolectric shadow exposes the
 * registered NativeApis bridge and the last script run. post builds the JSON message a page would
 * send, then runs the looper. params is spliced in raw, so it must already be JSON text such as
 * "{}". func and callback are quoted without escaping. js returns whatever the native side
 * answered with.
 */
package com.meltatec.crm.misc;

import static org.robolectric.Shadows.shadowOf;

import com.meltatec.crm.TestBackend;
import android.content.Intent;

import com.meltatec.crm.R;
import com.meltatec.crm.activity.WebViewActivity;
import com.meltatec.crm.view.X5WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

import app.network.NetworkConfig;

/** Test helpers: a page in a WebViewActivity posting to NativeApis, looper waits, log reads. */
final class Misc {
    final WebViewActivity activity;
    final ShadowWebView web;

    private Misc(WebViewActivity activity) {
        this.activity = activity;
        X5WebView x5 = activity.findViewById(R.id.webView);
        // The shadow works only on the android.webkit.WebView that X5WebView's getView returns, so
        // it is cast before shadowOf.
        this.web = shadowOf((android.webkit.WebView) x5.getView());
    }

    static Misc openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webUrl", NetworkConfig.homeUrl).putExtra("title", "CRM");
        return new Misc(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get());
    }

    /** Posts {func, params, callback} as the page does and runs the main looper a little. */
    Misc post(String func, String params, String callback) {
        ((com.meltatec.crm.jswebview.NativeApis) web.getJavascriptInterface("NativeApis"))
                .postMessage("{\"func\":\"" + func + "\",\"params\":" + params + ",\"callback\":\"" + callback + "\"}");
        // The supplier never succeeds, so the looper always runs the full 300 ms and the posted
        // call has time to answer.
        await(300, () -> false);
        return this;
    }

    String js() {
        return web.getLastEvaluatedJavascript();
    }

    static boolean await(long millis, BooleanSupplier done) {
        // Delegates to the shared backend helper, which runs the main looper until done is true or
        // the time runs out.
        return TestBackend.await(millis, done);
    }

    /** Whether a message of this tag containing text was logged. */
    static boolean logged(String tag, String text) {
        // Matches a substring of any message logged under the tag, not the whole message.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }
}
