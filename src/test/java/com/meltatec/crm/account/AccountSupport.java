/*
 * Helpers shared by the account tests. await wraps TestBackend.await with a 10-second limit and
 * fails the test on timeout, and nextStarted builds on it. saveSession calls the token endpoint
 * directly and writes the same preference keys a login leaves, so a test can start logged in
 * without going through the login screen.
 */
package com.meltatec.crm.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.meltatec.crm.TestBackend;
import android.app.Activity;
import android.content.Intent;

import com.meltatec.crm.model.LoginModel;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;

import app.network.NetworkConfig;
import app.util.ActivityStack;
import app.util.PrefKeys;
import app.util.PrefsUtils;

/** Waits for the answers of the backend stand-in, and saves a session as the login screen does. */
final class AccountSupport {

    private AccountSupport() {
    }

    static void await(BooleanSupplier done) {
        assertTrue("timed out", TestBackend.await(10_000, done));
    }

    /** Earlier tests' screens stay in the app-wide ActivityStack and EventBus: drop them. */
    static void forgetOldScreens() {
        for (Activity old : new ArrayList<>(ActivityStack.getInstance().getActivities())) {
            if (EventBus.getDefault().isRegistered(old)) {
                // Unregistering drops the old screens from EventBus, so events posted in this test
                // reach no activity left over from an earlier one.
                EventBus.getDefault().unregister(old);
            }
        }
        ActivityStack.getInstance().getActivities().clear();
    }

    /** The next activity this one starts, once it has started one. */
    static Intent nextStarted(Activity activity) {
        // peek waits without consuming, so the get that follows returns the same intent and
        // removes it. The next call then sees the following start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in through the app's token endpoint and saves the session the way a login leaves it. */
    static LoginModel saveSession(String username, String password) {
        Map<String, Object> form = new HashMap<>();
        form.put("grant_type", "password");
        form.put("username", username);
        form.put("password", password);
        // blockingFirst holds the test thread until the backend answers and throws if the call
        // fails, so no preference is written for a failed login.
        LoginModel m = NetworkConfig.getInstance().apiService.login("zh_CN", form).blockingFirst();
        PrefsUtils.put(PrefKeys.isLoginKey, true);
        PrefsUtils.put(PrefKeys.loginTypeKey, m.login_type);
        PrefsUtils.put(PrefKeys.accessTokenKey, m.access_token);
        PrefsUtils.put(PrefKeys.refreshTokenKey, m.refresh_token);
        PrefsUtils.put(PrefKeys.userNameKey, m.login_name);
        // The password is saved as given, and a later password grant at start reads it back.
        PrefsUtils.put(PrefKeys.userPasswordKey, password);
        return m;
    }
}
