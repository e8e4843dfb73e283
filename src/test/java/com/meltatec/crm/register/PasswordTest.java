/*
 * Tests the password flows against TestBackend and its SmsGateway, reusing RegisterTest's await,
 * type and text helpers. The seeded user zhangsan has password abc123456, phone 13800138000 and
 * user id 10001. token logs in straight through the API service to check which password the
 * backend now accepts. logIn instead drives the login screen. setUp restarts the backend so a
 * password changed in one test never reaches the next one, and it also resets the static login
 * type.
 */
package com.meltatec.crm.register;

import static com.meltatec.crm.register.RegisterTest.await;
import static com.meltatec.crm.register.RegisterTest.text;
import static com.meltatec.crm.register.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.meltatec.crm.R;
import com.meltatec.crm.TestBackend;
import com.meltatec.crm.activity.ChangeNewPasswordActivity;
import com.meltatec.crm.activity.ChangePasswordActivity;
import com.meltatec.crm.activity.LoginActivity;
import com.meltatec.crm.activity.ResetPasswordActivity;
import com.meltatec.crm.activity.ValidatePasswordActivity;
import com.meltatec.crm.activity.WebViewActivity;
import com.meltatec.crm.model.LoginModel;
import com.meltatec.crm.server.SmsGateway;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.network.NetworkConfig;
import app.util.PrefKeys;
import app.util.PrefsUtils;

/** Passwords: reset and change with an SMS code, set a new one while logged in, check the saved one. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Before
    public void setUp() {
        TestBackend.restart();
        // loginType is static and survives between tests, so it is set again before each one.
        NetworkConfig.loginType = 0;
    }

    private static LoginModel token(String password) {
        Map<String, Object> form = new HashMap<>();
        form.put("grant_type", "password");
        form.put("username", "local:zhangsan");
        form.put("password", password);
        // blockingFirst waits for the first emitted login result, so the model is complete when
        // token returns.
        return NetworkConfig.getInstance().apiService.login("en", form).blockingFirst();
    }

    private static LoginActivity logIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, "zhangsan");
        type(login, R.id.et_password, password);
        // The consent checkbox is ticked before the login button is clicked.
        login.findViewById(R.id.tv_login_agree_select).performClick();
        login.findViewById(R.id.stb_login).performClick();
        return login;
    }

    /** Sends the SMS code from the screen's button and returns the code the phone received. */
    private static String sendCode(Activity screen, String phone) {
        // String.valueOf turns a missing code into "null", so the comparison below also works
        // before this phone has ever been sent a code.
        String before = String.valueOf(SmsGateway.lastCode(phone));
        screen.findViewById(R.id.stb_send_sms).performClick();
        // The supplier returns null until the gateway's last code differs from the earlier one, so
        // await keeps running the looper.
        String code = await(() -> before.equals(SmsGateway.lastCode(phone)) ? null : SmsGateway.lastCode(phone));
        // After sending, the button text turns into a digits-only countdown and the button is
        // disabled.
        await(() -> text(screen, R.id.stb_send_sms).matches("[0-9]+"));
        assertFalse(screen.findViewById(R.id.stb_send_sms).isEnabled());
        return code;
    }

    @Test
    public void resetThenLoginTakesTheNewPasswordOnly() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.et_phone, "13800138000");
        type(reset, R.id.et_sms_code, sendCode(reset, "13800138000"));
        type(reset, R.id.et_set_new_password, "newpass123");
        reset.findViewById(R.id.stb_login).performClick();
        // The reset screen finishes only after the backend accepts the new password.
        await(reset::isFinishing);

        LoginActivity withNew = logIn("newpass123");
        Intent home = await(() -> shadowOf(withNew).getNextStartedActivity());
        assertEquals(WebViewActivity.class.getName(), home.getComponent().getClassName());
        LoginActivity withOld = logIn("abc123456");
        // The old password now fails, and the login screen shows its user/password error text.
        await(() -> text(withOld, R.id.tv_error).equals(withOld.getString(R.string.login_user_password_error)));
    }

    @Test
    public void resetRulesAndWarnings() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // "12345" fails the local phone check, so a toast appears and no code is requested.
        type(reset, R.id.et_phone, "12345");
        reset.findViewById(R.id.stb_send_sms).performClick();
        await(() -> "请输入正确手机号".equals(ShadowToast.getTextOfLatestToast()));
        // A well-formed number unknown to the backend gets the backend's own message as a toast.
        type(reset, R.id.et_phone, "13912345678");
        reset.findViewById(R.id.stb_send_sms).performClick();
        await(() -> "This phone number is not registered".equals(ShadowToast.getTextOfLatestToast()));

        View submit = reset.findViewById(R.id.stb_login);
        // Submit checks the SMS code, then the new password, then the password rule, one at a
        // time. Each toast below appears only once the field before it is filled.
        submit.performClick();
        await(() -> reset.getString(R.string.login_please_sms_code).equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.et_sms_code, "123456");
        submit.performClick();
        await(() -> reset.getString(R.string.login_please_new_password).equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.et_set_new_password, "abcdefg");
        submit.performClick();
        // "abcdefg" fails the password rule; the rule hint is shown with the iv_norm icon hidden
        // and a trailing space after the text.
        await(() -> reset.getString(R.string.login_toast_new_password).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, reset.findViewById(R.id.iv_norm).getVisibility());
        assertEquals(reset.getString(R.string.login_password_norm_content) + " ", text(reset, R.id.tv_norm_content));
        // Submitting the same rejected password again shows no further toast, even after the
        // looper runs, and the screen stays open.
        int toasts = ShadowToast.shownToastCount();
        submit.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(reset.isFinishing());
    }

    @Test
    public void changeWithSmsCodeForTheGivenPhone() {
        Intent intent = new Intent().putExtra("phone", "13800138000");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        // The phone extra fills the field, which may be spaced for display, so spaces are removed
        // before comparing.
        assertEquals("13800138000", text(change, R.id.et_phone).replace(" ", ""));
        type(change, R.id.et_sms_code, sendCode(change, "13800138000"));
        type(change, R.id.et_set_new_password, "changed123");
        change.findViewById(R.id.stb_login).performClick();
        await(change::isFinishing);
        assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password still returns user 10001.
        assertEquals("10001", token("changed123").user_id);
    }

    @Test
    public void newPasswordWhileLoggedIn() {
        LoginModel session = token("abc123456");
        // The token and user id from a direct login are stored, so the screen runs as a logged-in
        // session.
        PrefsUtils.put(PrefKeys.accessTokenKey, session.access_token);
        PrefsUtils.put(PrefKeys.userIdKey, session.user_id);
        ChangeNewPasswordActivity screen = Robolectric.buildActivity(ChangeNewPasswordActivity.class).setup().get();
        type(screen, R.id.new_pass_et, "newpass789");
        type(screen, R.id.new_pass_et_con, "newpass788");
        screen.findViewById(R.id.stb_done).performClick();
        // A confirmation differing in one digit, 789 against 788, shows the not-equal toast.
        assertEquals(screen.getString(R.string.login_password_not_equal), await(ShadowToast::getTextOfLatestToast));

        type(screen, R.id.new_pass_et_con, "newpass789");
        // Once both entries match, the done button is enabled.
        assertTrue(screen.findViewById(R.id.stb_done).isEnabled());
        screen.findViewById(R.id.stb_done).performClick();
        await(screen::isFinishing);
        // Besides the backend change, the new password is also written to the saved-password
        // preference.
        assertEquals("newpass789", PrefsUtils.getString(PrefKeys.userPasswordKey));
        assertEquals("10001", token("newpass789").user_id);
    }

    @Test
    public void validatePasswordAgainstTheSavedOne() {
        // The check is against this preference only; the backend is not involved.
        PrefsUtils.put(PrefKeys.userPasswordKey, "abc123456");
        ValidatePasswordActivity screen = Robolectric.buildActivity(ValidatePasswordActivity.class).setup().get();
        type(screen, R.id.et_password, "wrong");
        screen.findViewById(R.id.stb_done).performClick();
        // A wrong password keeps the screen open, while the right one finishes it with RESULT_OK.
        assertFalse(screen.isFinishing());
        type(screen, R.id.et_password, "abc123456");
        screen.findViewById(R.id.stb_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
