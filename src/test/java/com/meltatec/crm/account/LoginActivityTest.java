/*
 * Each test builds a fresh login screen against a restarted backend, with the agreement box
 * ticked. submit fills in the username and password, and the test reads the inline error, a toast,
 * or the WebViewActivity intent the screen starts. The backend's accounts decide the outcome:
 * zhangsan logs in locally and lisi needs a company code. wangwu is disabled, sunqi and zhouba are
 * sent to the bind-phone and first-login pages, and zhaoliu at OLDCO has expired.
 */
package com.meltatec.crm.account;

import static com.meltatec.crm.account.AccountSupport.await;
import static com.meltatec.crm.account.AccountSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltatec.crm.R;
import com.meltatec.crm.TestBackend;
import com.meltatec.crm.activity.LoginActivity;
import com.meltatec.crm.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.network.NetworkConfig;
import app.util.PrefKeys;
import app.util.PrefsUtils;

/** Logging in on the login screen: local and enterprise accounts, the checks and answers, the screen's helpers. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity screen;

    @Before
    public void setUp() {
        TestBackend.restart();
        AccountSupport.forgetOldScreens();
        // NetworkConfig keeps these in static fields that outlive a test, so each test resets them
        // first.
        NetworkConfig.pushCount = 0;
        NetworkConfig.loginType = 0;
        NetworkConfig.loginFrom = "";
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ticks the agreement box, which every submission needs. The checks test unticks it once
        // to see the message.
        screen.findViewById(R.id.tv_login_agree_select).performClick();
    }

    private void submit(String user, String password) {
        ((EditText) screen.findViewById(R.id.et_username)).setText(user);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        screen.findViewById(R.id.stb_login).performClick();
    }

    private String error() {
        // Returns an empty string while tv_error is hidden, so text left over from an earlier
        // check is not read.
        return screen.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE
                ? ((TextView) screen.findViewById(R.id.tv_error)).getText().toString() : "";
    }

    private String nextUrl() {
        // Consumes the started intent, so each call reads the next screen the login screen opened.
        Intent next = nextStarted(screen);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("webUrl");
    }

    @Test
    public void localAccountLogsInAndOpensHomeWebPage() {
        submit("zhangsan", "abc123456");
        String url = nextUrl();
        // The home URL's first parameter is the token that was just saved.
        assertTrue(url.startsWith(NetworkConfig.homeUrl + "?token=" + PrefsUtils.getString(PrefKeys.accessTokenKey)));
        // unitIds keep a raw comma, while unitNames are percent-encoded with their separator
        // written as %2C.
        assertTrue(url.endsWith("&orgId=ORG001&memberId=M0001&memberNo=NO0001&unitIds=U01,U02&unitNames=%E9%94%80%E5%94%AE%E4%B8%80%E9%83%A8%2C%E5%AE%A2%E6%9C%8D%E9%83%A8&userId=10001"));
        assertTrue(PrefsUtils.getBoolean(PrefKeys.isLoginKey, false));
        assertEquals("zhangsan", PrefsUtils.getString(PrefKeys.userNameKey));
        assertEquals("abc123456", PrefsUtils.getString(PrefKeys.userPasswordKey));
        assertEquals("local", PrefsUtils.getString(PrefKeys.loginTypeKey));
        // The stored web URL equals the one opened, parameters and all.
        assertEquals(url, PrefsUtils.getString(PrefKeys.webUrlKey));
    }

    @Test
    public void enterpriseAccountLogsInWithCompanyCode() {
        TextView accountSwitch = screen.findViewById(R.id.tv_account_switch);
        // Switching to enterprise shows the company-code field and relabels the switch to offer
        // the way back to a user account.
        accountSwitch.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_login_enterprise_code).getVisibility());
        assertEquals(screen.getString(R.string.user_account_switch), accountSwitch.getText().toString());
        submit("lisi", "abc123456");
        // The missing company code is caught before any request, so the message is set
        // synchronously.
        assertEquals("请输入企业代码", error());

        ((EditText) screen.findViewById(R.id.et_login_enterprise_code)).setText("MELTA");
        submit("lisi", "abc123456");
        assertTrue(nextUrl().contains("&login_name=lisi&login_type=enterprise&"));
        // Enterprise credentials go to their own firm keys, separate from the local account's
        // keys.
        assertEquals("MELTA", PrefsUtils.getString(PrefKeys.firmUserCodeKey));
        assertEquals("lisi", PrefsUtils.getString(PrefKeys.firmUserNameKey));
        assertEquals("abc123456", PrefsUtils.getString(PrefKeys.firmUserPasswordKey));
    }

    @Test
    public void checksAndBackendAnswersGiveTheirMessages() {
        // A second click unticks the box that setUp ticked.
        screen.findViewById(R.id.tv_login_agree_select).performClick();
        submit("zhangsan", "abc123456");
        assertEquals(screen.getString(R.string.dialog_agree_terms), error());
        screen.findViewById(R.id.tv_login_agree_select).performClick();

        // "12345" fails a check on the screen itself and gets the phone-number message without a
        // request.
        submit("12345", "abc123456");
        assertEquals(screen.getString(R.string.string_photo_number_login), error());
        submit("zhangsan", "wrong");
        // Backend answers arrive asynchronously, so these steps wait instead of asserting at once.
        await(() -> error().equals(screen.getString(R.string.login_user_password_error)));
        submit("wangwu", "abc123456");
        await(() -> screen.getString(R.string.software_is_disabled).equals(ShadowToast.getTextOfLatestToast()));

        submit("sunqi", "abc123456");
        assertTrue(nextUrl().startsWith(NetworkConfig.bindPhoneUrl + "?belongto=" + NetworkConfig.ucUrl.replace("localhost", "127.0.0.1")
                + "&userId=10003&source=crmMobile&lang=system&areaCode=86"));
        submit("zhouba", "abc123456");
        assertTrue(nextUrl().startsWith(NetworkConfig.firstLoginUrl + "?belongto=") );

        screen.findViewById(R.id.tv_account_switch).performClick();
        ((EditText) screen.findViewById(R.id.et_login_enterprise_code)).setText("OLDCO");
        submit("zhaoliu", "abc123456");
        await(() -> screen.getString(R.string.software_has_expired).equals(ShadowToast.getTextOfLatestToast()));
        // An expired company leaves the user logged out.
        assertFalse(PrefsUtils.getBoolean(PrefKeys.isLoginKey, false));
    }

    @Test
    public void passwordClearForgotBackAndAgreementLinks() {
        EditText password = screen.findViewById(R.id.et_password);
        password.setText("abc123456");
        // The icon toggles the password between shown and hidden.
        screen.findViewById(R.id.iv_password_yes).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        screen.findViewById(R.id.iv_password_yes).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        ((EditText) screen.findViewById(R.id.et_username)).setText("zhangsan");
        screen.findViewById(R.id.iv_remove_phone).performClick();
        assertEquals("", ((EditText) screen.findViewById(R.id.et_username)).getText().toString());

        screen.findViewById(R.id.tv_forget_password).performClick();
        // forgetPasswordUrl already carries a query, so the language is appended with &.
        assertEquals(NetworkConfig.forgetPasswordUrl + "&lang=system", nextUrl());

        // The first back press is consumed and only warns. The toast is posted, hence the looper
        // run before it is read.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowLooper.idleMainLooper();
        assertEquals(String.format(screen.getString(R.string.press_again_to_exit), screen.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());

        assertLinks("\"Service Agreement\"", "\"Privacy Policy\"");
        // Changing qualifiers affects only activities built afterwards, so a new screen is built
        // to check the Chinese link texts.
        RuntimeEnvironment.setQualifiers("zh");
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertLinks("《服务协议》", "《隐私政策》");
    }

    /**
     * Expects exactly two clickable spans in order, agreement then policy. Each must cover exactly
     * its quoted title and open its page in WebViewActivity.
     */
    private void assertLinks(String agreement, String policy) {
        TextView agree = screen.findViewById(R.id.tv_login_agree);
        Spanned text = (Spanned) agree.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        assertEquals(agreement, text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals(policy, text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
        spans[0].onClick(agree);
        assertEquals(NetworkConfig.agreementUrl, nextUrl());
        spans[1].onClick(agree);
        assertEquals(NetworkConfig.privacyPolicyUrl, nextUrl());
    }
}
