package com.meltatec.crm.web;

import static org.robolectric.Shadows.shadowOf;

import com.meltatec.crm.TestBackend;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.meltatec.crm.R;
import com.meltatec.crm.model.LoginModel;
import com.meltatec.crm.view.X5WebView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import app.network.NetworkConfig;
import app.util.ActivityStack;
import app.util.PrefKeys;
import app.util.PrefsUtils;

/** Steps the web tests share. */
final class WebTests {

    /** Runs the main looper, where network answers arrive, until the condition holds (5 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        if (!TestBackend.await(5000, condition)) throw new AssertionError("timed out");
    }

    static android.webkit.WebView system(X5WebView x5) {
        return (android.webkit.WebView) x5.getView();
    }

    static ShadowWebView web(Activity activity) {
        return shadowOf(system(activity.findViewById(R.id.webView)));
    }

    static Intent page(Class<?> screen, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("webUrl", url);
    }

    static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** zhangsan (user 10001, member M0001 of ORG001) logged in. */
    static void loginMember() {
        Map<String, Object> form = Map.of("grant_type", "password", "username", "local:zhangsan", "password", "abc123456");
        LoginModel login = NetworkConfig.getInstance().apiService.requestToken("zh_CN", form).blockingFirst();
        PrefsUtils.put(PrefKeys.accessTokenKey, login.access_token);
        PrefsUtils.put(PrefKeys.userIdKey, "10001");
        PrefsUtils.put(PrefKeys.orgIdKey, "ORG001");
        PrefsUtils.put(PrefKeys.memberIdKey, "M0001");
    }

    /** Activities stay in the app-wide EventBus and ActivityStack after a test: let them go. */
    static void cleanUp() {
        for (Activity activity : ActivityStack.getInstance().getActivities()) {
            if (EventBus.getDefault().isRegistered(activity)) EventBus.getDefault().unregister(activity);
        }
        ActivityStack.getInstance().getActivities().clear();
    }
}
