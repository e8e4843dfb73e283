/*
 * Drives the web page's login and logout bridge calls against a restarted test backend. It checks
 * which screen each call starts, what it leaves in preferences and what it leaves in
 * NetworkConfig's static login fields. Each test builds a WebViewActivity, either on the home URL
 * or over a LoginActivity through its forgot-password link. It then posts JSON messages to the
 * object the web view registers as "NativeApis". setUp resets the static NetworkConfig fields and
 * the saved session, so no test sees another's values.
 */
package com.meltatec.crm.account;

import static com.meltatec.crm.account.AccountSupport.nextStarted;
import static com.meltatec.crm.account.AccountSupport.saveSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.meltatec.crm.R;
import com.meltatec.crm.TestBackend;
import com.meltatec.crm.activity.LoginActivity;
import com.meltatec.crm.activity.WebViewActivity;
import com.meltatec.crm.jswebview.NativeApis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network.NetworkConfig;
import app.util.PrefKeys;
import app.util.PrefsUtils;

/** The web page's webLogin and logout, and a reset password reaching the login screen. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginAndLogoutTest {

    /**
     * The page that post sends to; openHomePage or openForgotPasswordPage must set it before any
     * post.
     */
    private WebViewActivity page;

    @Before
    public void setUp() {
        // The backend, the old screens and the static NetworkConfig fields are reset because they
        // outlive a single test; the saved session for local:zhangsan makes the home page start
        // logged in.
        TestBackend.restart();
        AccountSupport.forgetOldScreens();
        NetworkConfig.pushCount = 0;
        NetworkConfig.loginType = 0;
        NetworkConfig.loginFrom = "";
        saveSession("local:zhangsan", "abc123456");
    }

    private void openHomePage() {
        // The URL to load reaches the activity only through the webUrl extra of its starting
        // intent.
        page = Robolectric.buildActivity(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebViewActivity.class).putExtra("webUrl", NetworkConfig.homeUrl)).setup().get();
    }

    /** The user types the account on the login screen and taps "Forgot password?": the reset page opens over it. */
    private LoginActivity openForgotPasswordPage() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) screen.findViewById(R.id.et_password)).setText("abc123456");
        screen.findViewById(R.id.tv_forget_password).performClick();
        // The reset page is built from the very intent the login screen fired, so it is the page
        // opened over that screen.
        page = Robolectric.buildActivity(WebViewActivity.class, nextStarted(screen)).setup().get();
        return screen;
    }

    private void post(String func, String params) {
        // The page's view is unwrapped to a platform WebView, so its shadow can return the object
        // registered under "NativeApis"; post then calls it the way page script would.
        NativeApis apis = (NativeApis) shadowOf((android.webkit.WebView) page.<com.meltatec.crm.view.X5WebView>findViewById(R.id.webView).getView())
                .getJavascriptInterface("NativeApis");
        // params is pasted in unquoted, so it must already be JSON text: for "{}" the message is
        // {"func":"logout","params":{},"callback":"cb"}.
        apis.postMessage("{\"func\":\"" + func + "\",\"params\":" + params + ",\"callback\":\"cb\"}");
    }

    @Test
    public void logoutThenWebLoginLogsInAgain() {
        openHomePage();
        post("logout", "{}");
        // Logout is expected to start the login screen, close the page and store false under
        // isLoginKey.
        Intent login = nextStarted(page);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertFalse(PrefsUtils.getBoolean(PrefKeys.isLoginKey, true));
        // loginFrom is set to "home" on logout, and after the later login it is back to "".
        assertEquals("home", NetworkConfig.loginFrom);

        post("webLogin", "{\"username\":\"zhangsan\",\"password\":\"abc123456\"}");
        login = nextStarted(page);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        Intent home = nextStarted(screen);
        assertEquals(WebViewActivity.class.getName(), home.getComponent().getClassName());
        // The ampersands on both sides require login_name to sit between other query parameters,
        // not first or last.
        assertTrue(home.getStringExtra("webUrl").contains("&login_name=zhangsan&"));
        assertTrue(PrefsUtils.getBoolean(PrefKeys.isLoginKey, false));
        assertEquals("", NetworkConfig.loginFrom);
    }

    @Test
    public void pageOverTheLoginScreenLogsItIn() {
        openHomePage();
        // A login screen is already open, so webLogin is expected to make that screen start the
        // home page directly.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        post("webLogin", "{\"username\":\"zhangsan\",\"password\":\"abc123456\"}");
        assertEquals(WebViewActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void passwordResetOnPageClearsSavedPassword() {
        LoginActivity screen = openForgotPasswordPage();
        post("logout", "{\"password\":\"newpass1\"}");
        // Closing happens later than the post returns, so the test polls until the page is
        // finishing.
        AccountSupport.await(page::isFinishing);
        assertFalse(screen.isFinishing());
        // No new activity is started: the page closes and leaves the login screen under it.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("", ((EditText) screen.findViewById(R.id.et_password)).getText().toString());
        assertEquals("", PrefsUtils.getString(PrefKeys.userPasswordKey));
        assertEquals("", PrefsUtils.getString(PrefKeys.userNameKey));
    }

    @Test
    public void logoutWithoutPasswordOnlyClosesThePage() {
        LoginActivity screen = openForgotPasswordPage();
        post("logout", "{}");
        AccountSupport.await(page::isFinishing);
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
        // With no password in params, both the typed and the saved password stay as they were.
        assertEquals("abc123456", ((EditText) screen.findViewById(R.id.et_password)).getText().toString());
        assertEquals("abc123456", PrefsUtils.getString(PrefKeys.userPasswordKey));
    }
}
