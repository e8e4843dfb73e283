/*
 * Each test saves a session with saveSession and bends the backend or the saved preferences into
 * one situation. It then builds StartActivity and checks which screen opens next. The backend is
 * restarted per test, and pushCount and loginType are reset because NetworkConfig keeps them in
 * static fields.
 */
package com.meltatec.crm.account;

import static com.meltatec.crm.account.AccountSupport.nextStarted;
import static com.meltatec.crm.account.AccountSupport.saveSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.meltatec.crm.R;
import com.meltatec.crm.TestBackend;
import com.meltatec.crm.activity.DownTime;
import com.meltatec.crm.activity.HomeActivity;
import com.meltatec.crm.activity.LoginActivity;
import com.meltatec.crm.activity.StartActivity;
import com.meltatec.crm.activity.WebViewActivity;
import com.meltatec.crm.model.LoginModel;
import com.meltatec.crm.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.network.NetworkConfig;
import app.util.PrefKeys;
import app.util.PrefsUtils;

/** Restoring the session at start: token check, refresh and password grants, offline panel, downtime notice. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = TestBackend.restart();
        NetworkConfig.pushCount = 0;
        NetworkConfig.loginType = 0;
    }

    private static String startAndFollow() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = nextStarted(start);
        if (next.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
            // The token is read after the start screen has run, so a refreshed token is the one
            // expected in the URL.
            assertTrue(next.getStringExtra("webUrl").startsWith(NetworkConfig.homeUrl + "?token="
                    + PrefsUtils.getString(PrefKeys.accessTokenKey) + "&"));
        }
        return next.getComponent().getClassName();
    }

    @Test
    public void validLocalTokenOpensHomeWebPage() {
        LoginModel m = saveSession("local:zhangsan", "abc123456");
        // The saved orgId appears as the orgId parameter of the stored web URL.
        PrefsUtils.put(PrefKeys.orgIdKey, "ORG001");
        assertEquals(WebViewActivity.class.getName(), startAndFollow());
        // A token the backend still accepts is kept as it is.
        assertEquals(m.access_token, PrefsUtils.getString(PrefKeys.accessTokenKey));
        // The name parameter is percent-encoded UTF-8.
        assertTrue(PrefsUtils.getString(PrefKeys.webUrlKey).contains("&login_name=zhangsan&login_type=local&name=%E5%BC%A0%E4%B8%89"
                + "&user_id=10001&userId=10001&packageCode=crm_base&hideHeader=1&lang=system&orgId=ORG001&memberId="));
    }

    @Test
    public void expiringEnterpriseTokenIsRefreshedThenHome() {
        // Tokens from this backend now expire within 60 seconds, and the start screen refreshes
        // such a token before going on.
        backend.setAccessTokenSeconds(60);
        LoginModel m = saveSession("enterprise:MELTA:lisi", "abc123456");
        // An enterprise session goes to HomeActivity rather than straight to the web page.
        assertEquals(HomeActivity.class.getName(), startAndFollow());
        assertNotEquals(m.access_token, PrefsUtils.getString(PrefKeys.accessTokenKey));
        assertTrue(PrefsUtils.getString(PrefKeys.webUrlKey).endsWith("&company_code=MELTA"));
    }

    @Test
    public void rejectedTokenTriesPasswordGrantThenLogin() {
        saveSession("local:zhangsan", "abc123456");
        // Both saved tokens are rejected, so the saved password is used for a new grant, which
        // still succeeds.
        PrefsUtils.put(PrefKeys.accessTokenKey, "stale");
        PrefsUtils.put(PrefKeys.refreshTokenKey, "stale");
        assertEquals(WebViewActivity.class.getName(), startAndFollow());

        PrefsUtils.put(PrefKeys.accessTokenKey, "stale");
        PrefsUtils.put(PrefKeys.refreshTokenKey, "stale");
        // Once the saved password no longer matches, the grant fails too and the start screen
        // falls back to the login screen.
        PrefsUtils.put(PrefKeys.userPasswordKey, "changed-elsewhere");
        assertEquals(LoginActivity.class.getName(), startAndFollow());
    }

    @Test
    public void offlineShowsPanelUntilRetry() throws InterruptedException {
        saveSession("local:zhangsan", "abc123456");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Gives the start screen's background check time to run, then runs what it posted to the
        // main looper.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, start.findViewById(R.id.ll_not_network).getVisibility());
        assertNull(shadowOf(start).peekNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        start.findViewById(R.id.stb_retry).performClick();
        // Retry hides the panel at once, before the next screen is opened.
        assertEquals(View.GONE, start.findViewById(R.id.ll_not_network).getVisibility());
        assertEquals(WebViewActivity.class.getName(), nextStarted(start).getComponent().getClassName());
    }

    @Test
    public void pendingDowntimeNoticeOpensDownTime() {
        saveSession("local:zhangsan", "abc123456");
        // A pending push count sends the start screen to DownTime and is reset to zero.
        NetworkConfig.pushCount = 1;
        assertEquals(DownTime.class.getName(), startAndFollow());
        assertEquals(0, NetworkConfig.pushCount);
    }
}
