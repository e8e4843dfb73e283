/*
 * Checks how the bridge keeps the login session alive. setUp logs in against the restarted test
 * backend and stores the tokens and an absolute expiry time in preferences. The tests then change
 * those preferences to make a token expired, revoked or stale, post refreshToken or checkToken,
 * and wait for the asynchronous answer. When both the refresh token and the saved password fail,
 * the session is cleared and the login screen is started.
 */
package com.meltatec.crm.bridge;

import static org.junit.Assert.*;

import com.meltatec.crm.TestBackend;
import com.meltatec.crm.model.LoginModel;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import app.network.NetworkConfig;
import app.util.*;

/** The session: token refresh and check, back to login. */
@RunWith(RobolectricTestRunner.class)
public class NativeApisSessionTest {

    @Before
    public void setUp() {
        TestBackend.restart();
        // Map.of gives an immutable map; the HashMap copy is mutable.
        LoginModel login = NetworkConfig.getInstance().apiService.requestToken("zh_CN",
                new HashMap<>(Map.of("grant_type", "password", "username", "local:zhangsan", "password", "abc123456"))).blockingFirst();
        PrefsUtils.put(PrefKeys.isLoginKey, true);
        PrefsUtils.put(PrefKeys.accessTokenKey, login.access_token);
        PrefsUtils.put(PrefKeys.refreshTokenKey, login.refresh_token);
        // expires_in is in seconds; times 1000 gives milliseconds, added to now for an absolute
        // expiry.
        PrefsUtils.put(PrefKeys.expireTimeKey, System.currentTimeMillis() + login.expires_in * 1000);
    }

    private static String token() {
        return PrefsUtils.getString(PrefKeys.accessTokenKey);
    }

    private static String answer(Page page, String callback) {
        // Polls up to 5 seconds until the latest script begins with the callback name and "(".
        Page.await(5000, () -> page.js() != null && page.js().startsWith(callback + "("));
        return page.js();
    }

    @Test
    public void refreshTokenAnswersTheTokenAndRenewsItOnceExpired() {
        String first = token();
        Page page = Page.open();
        assertEquals("a(\"" + first + "\")", page.post("refreshToken", "{}", "a").js());
        // The second call, posted at once, is not answered: the latest script is still the one for
        // "a".
        assertEquals("a(\"" + first + "\")", page.post("refreshToken", "{}", "b").js()); // again at once: ignored
        // Expiry is set to now, and a 2.1-second wait puts it clearly in the past.
        PrefsUtils.put(PrefKeys.expireTimeKey, System.currentTimeMillis());
        Page.await(2100, () -> false);
        page.post("refreshToken", "{}", "c");
        assertNotEquals("c(\"" + first + "\")", answer(page, "c"));
        assertEquals("c(\"" + token() + "\")", page.js());
        // The new expiry must lie more than 7100 seconds ahead, so it was taken from the fresh
        // token's expires_in.
        assertTrue(PrefsUtils.getLong(PrefKeys.expireTimeKey, 0) > System.currentTimeMillis() + 7100_000); // ms
    }

    @Test
    public void checkTokenAsksTheBackendAtMostEvery30Seconds() {
        Page page = Page.open();
        page.post("checkToken", "{}", "a");
        assertEquals("a(\"" + token() + "\")", answer(page, "a"));
        PrefsUtils.put(PrefKeys.accessTokenKey, "revoked");
        // Within 30 seconds, the saved value is answered without asking the backend, even though
        // it is "revoked".
        assertEquals("b(\"revoked\")", page.post("checkToken", "{}", "b").js());
        // a new page checks: the backend rejects the token, it is refreshed
        Page next = Page.open();
        next.post("checkToken", "{}", "c");
        assertNotEquals("c(\"revoked\")", answer(next, "c"));
        assertEquals("c(\"" + token() + "\")", next.js());
        // Once the answer is sent, the page no longer reports a token check in progress.
        assertFalse(next.apis.getTokenChecking());
    }

    @Test
    public void refreshRetriesWithThePasswordThenGoesBackToLogin() {
        PrefsUtils.put(PrefKeys.loginTypeKey, "local");
        PrefsUtils.put(PrefKeys.userNameKey, "zhangsan");
        PrefsUtils.put(PrefKeys.userPasswordKey, "abc123456");
        PrefsUtils.put(PrefKeys.refreshTokenKey, "stale");
        // With a stale refresh token and expiry 0, the refresh fails; the saved local username and
        // password are expected to get a new token.
        PrefsUtils.put(PrefKeys.expireTimeKey, 0L);
        Page page = Page.open();
        page.post("refreshToken", "{}", "a");
        String answer = answer(page, "a");
        assertEquals("a(\"" + token() + "\")", answer);
        // password wrong too: back to login
        PrefsUtils.put(PrefKeys.refreshTokenKey, "stale");
        PrefsUtils.put(PrefKeys.expireTimeKey, 0L);
        PrefsUtils.put(PrefKeys.userPasswordKey, "wrong");
        Page.open().post("refreshToken", "{}", "b");
        // await returns whether the condition became true within the time limit; here the session
        // must end with isLoginKey false, an empty token and the login screen started.
        assertTrue(Page.await(5000, () -> !PrefsUtils.getBoolean(PrefKeys.isLoginKey, true)));
        assertEquals("", token());
        assertEquals(".activity.LoginActivity", Page.started().getComponent().getShortClassName());
    }
}
