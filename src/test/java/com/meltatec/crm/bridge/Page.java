/*
 * Drives a WebViewActivity's page under Robolectric. open builds the activity on the home URL, and
 * the constructor takes the WebView's shadow and the object registered under "NativeApis" as its
 * JavaScript interface. post sends a JSON message through that object and waits until the last
 * evaluated script changes; js reads that script. home gives a new HomeActivity a fresh default
 * EventBus, and started and await forward to the application shadow and TestBackend.
 */
package com.meltatec.crm.bridge;

import static org.robolectric.Shadows.shadowOf;

import com.meltatec.crm.TestBackend;
import android.app.Activity;
import android.content.Intent;

import com.meltatec.crm.R;
import com.meltatec.crm.activity.*;
import com.meltatec.crm.jswebview.NativeApis;
import com.meltatec.crm.view.X5WebView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.network.NetworkConfig;

/** A CRM page in a screen: posts to NativeApis as the page does, reads what the app evaluates back. */
final class Page {
    final Activity activity;
    final ShadowWebView shadow;
    final NativeApis apis;
    ActivityController<WebViewActivity> controller;

    Page(Activity activity, X5WebView webView) {
        this.activity = activity;
        // X5WebView wraps a platform WebView behind getView, so the cast is needed to reach its
        // ShadowWebView.
        this.shadow = shadowOf((android.webkit.WebView) webView.getView());
        // Null if nothing was added under that name; the cast expects a NativeApis.
        this.apis = (NativeApis) shadow.getJavascriptInterface("NativeApis");
    }

    static Page open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("webUrl", NetworkConfig.homeUrl);
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        Page page = new Page(controller.get(), controller.get().findViewById(R.id.webView));
        // Only open sets the controller; a Page built directly with the constructor has none.
        page.controller = controller;
        return page;
    }

    /** The home screen; screens of earlier tests no longer hear the app's events. */
    static HomeActivity home() throws ReflectiveOperationException {
        // Clearing the static default instance by reflection makes the next EventBus.getDefault
        // build a new bus, so subscribers registered on the old one stop receiving.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Posts (params with ' for ") and runs the main looper until the app answers, or 300 ms. */
    Page post(String func, String params, String callback) {
        String before = js();
        // Every ' becomes ", even inside values: post("f", "{'a':1}", "cb") sends
        // {"func":"f","params":{"a":1},"callback":"cb"}.
        apis.postMessage("{\"func\":\"" + func + "\",\"params\":" + params.replace('\'', '"') + ",\"callback\":\"" + callback + "\"}");
        // Compares by reference, so any newly evaluated string ends the wait, even one with the
        // same text; await's result is dropped and post returns after 300 ms either way.
        await(300, () -> js() != before);
        return this;
    }

    String js() {
        return shadow.getLastEvaluatedJavascript();
    }

    static Intent started() {
        // Takes the intent off the queue, so each started activity is returned once; null when
        // none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static boolean await(long millis, BooleanSupplier done) {
        return TestBackend.await(millis, done);
    }
}
