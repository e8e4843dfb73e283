/*
 * Tests the two registration steps and holds static helpers that PasswordTest also uses. await
 * runs the main looper through TestBackend.await and returns the supplier's value once it is
 * neither null nor false. A supplier can therefore give either a boolean condition or a value to
 * wait for, such as a started Intent. Step 1 waits for four country codes and phone lengths from
 * the backend. Step 2 is built directly with areaCode and phoneNo extras.
 */
package com.meltatec.crm.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Collections;
import java.util.ArrayList;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luozm.captcha.Captcha;
import com.meltatec.crm.R;
import com.meltatec.crm.TestBackend;
import com.meltatec.crm.activity.MobileNumberSelectionActivity;
import com.meltatec.crm.activity.RegisterActivity;
import com.meltatec.crm.activity.VerificationCodeAndPasswordActivity;
import com.meltatec.crm.activity.WebViewActivity;
import com.meltatec.crm.server.SmsGateway;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import app.network.NetworkConfig;
import app.util.PrefKeys;
import app.util.PrefsUtils;

/** Registration: step 1 (country and phone check) and step 2 (captcha, SMS code, password, login). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() {
        TestBackend.restart();
        NetworkConfig.loginType = 0;
    }

    /** Runs the main looper until the supplier gives a non-null value other than false (10 s at most). */
    static <T> T await(Supplier<T> value) {
        // A one-slot list lets the lambda keep the latest value. The ArrayList copy is needed
        // because singletonList cannot be set.
        List<T> got = new ArrayList<>(Collections.singletonList(null));
        if (TestBackend.await(10_000, () -> {
            got.set(0, value.get());
            // true and any Intent end the wait, while null and Boolean.FALSE keep polling.
            return got.get(0) != null && !Boolean.FALSE.equals(got.get(0));
        })) return got.get(0);
        throw new AssertionError("timed out");
    }

    static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pickCountryThenNewPhoneOpensStep2() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = controller.get();
        // Step 1 is usable only after the backend's four country codes have loaded.
        await(() -> register.getCountryCodes().size() == 4);

        register.findViewById(R.id.rs_select_phone_number).performClick();
        // The picker is built from the intent the register screen actually started.
        MobileNumberSelectionActivity picker = Robolectric.buildActivity(MobileNumberSelectionActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycleView_CountryCode);
        // Position 2 of the country list is the +60 entry, as asserted below.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(picker.isFinishing());
        // The chosen code appears on the register screen only after it goes through pause and
        // resume.
        controller.pause().resume();
        assertEquals("+60", text(register, R.id.rs_select_phone_number));

        type(register, R.id.rs_iv_user, "1234567891");
        register.findViewById(R.id.tv_regist_agree_selectr).performClick();
        register.findViewById(R.id.rs_stb_next).performClick();
        Intent step2 = await(() -> shadowOf(register).getNextStartedActivity());
        assertEquals(VerificationCodeAndPasswordActivity.class.getName(), step2.getComponent().getClassName());
        // The area code is passed on without the leading "+".
        assertEquals("60", step2.getStringExtra("areaCode"));
        assertEquals("1234567891", step2.getStringExtra("phoneNo"));
    }

    @Test
    public void consentAndPhoneRulesThenRegisteredPhone() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        await(() -> register.getPhoneLengths().size() == 4);
        View next = register.findViewById(R.id.rs_stb_next);
        // With consent not given, the terms error appears before any phone check.
        next.performClick();
        assertEquals(register.getString(R.string.dialog_agree_terms), text(register, R.id.rs_tv_error));

        register.findViewById(R.id.tv_regist_agree_selectr).performClick();
        // An empty number, a letter, and 12 digits all get the same phone error.
        for (String bad : new String[] {"", "1380013800a", "138001380001"}) {
            type(register, R.id.rs_iv_user, bad);
            next.performClick();
            assertEquals(register.getString(R.string.string_photo_number_login), text(register, R.id.rs_tv_error));
            assertEquals(View.VISIBLE, register.findViewById(R.id.rs_tv_error).getVisibility());
        }
        type(register, R.id.rs_iv_user, "13800138000");
        next.performClick();
        // 13800138000 is already registered. The error is shown inline, with no toast and no
        // navigation.
        await(() -> text(register, R.id.rs_tv_error).equals(register.getString(R.string.login_phone_exist)));
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    private static VerificationCodeAndPasswordActivity step2(String phone) {
        Intent intent = new Intent().putExtra("areaCode", "86").putExtra("phoneNo", phone);
        return Robolectric.buildActivity(VerificationCodeAndPasswordActivity.class, intent).setup().get();
    }

    @Test
    public void captchaSmsCodeAndPasswordActivateAndOpenHome() throws Exception {
        // 13900139000 is not registered, so it can complete signup.
        VerificationCodeAndPasswordActivity screen = step2("13900139000");
        String before = String.valueOf(SmsGateway.lastCode("13900139000"));
        screen.findViewById(R.id.stb_send_sms).performClick();
        // Requesting a code first opens a captcha dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Captcha captcha = dialog.findViewById(R.id.captCha);
        // Child 2 of the Captcha view is its slider.
        SeekBar slider = (SeekBar) captcha.getChildAt(2);
        Field gap = Captcha.class.getDeclaredField("gapProgress");
        gap.setAccessible(true);
        // The private gapProgress is read by reflection and the slider is moved onto it.
        // setProgress does not fire onStopTrackingTouch, so that is called by hand.
        slider.setProgress(gap.getInt(captcha));
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // A matching slide closes the dialog and sends the code.
        assertFalse(dialog.isShowing());

        String code = await(() -> before.equals(SmsGateway.lastCode("13900139000")) ? null : SmsGateway.lastCode("13900139000"));
        // Here the countdown text ends in "s", unlike the digits-only text on the reset screen.
        await(() -> text(screen, R.id.stb_send_sms).endsWith("s"));
        assertFalse(screen.findViewById(R.id.stb_send_sms).isEnabled());

        type(screen, R.id.et_code, code);
        type(screen, R.id.et_password, "secret99");
        // Filling both the code and the password enables the button.
        assertTrue(screen.findViewById(R.id.stb_login).isEnabled());
        screen.findViewById(R.id.stb_login).performClick();
        Intent home = await(() -> shadowOf(screen).getNextStartedActivity());
        assertEquals(WebViewActivity.class.getName(), home.getComponent().getClassName());
        // The home URL carries the new token as a query parameter, followed by memberId M0004.
        assertTrue(home.getStringExtra("webUrl").startsWith(NetworkConfig.homeUrl + "?token="));
        assertTrue(home.getStringExtra("webUrl").contains("&memberId=M0004&"));
        assertTrue(PrefsUtils.getBoolean(PrefKeys.isLoginKey, false));
        // The stored name has the form local:phone:areaCode, for example local:13900139000:86.
        assertEquals("local:13900139000:86", PrefsUtils.getString("name"));
        assertEquals("secret99", PrefsUtils.getString("passw"));
    }

    @Test
    public void wrongSmsCodeShowsTheBackendMessage() {
        VerificationCodeAndPasswordActivity screen = step2("13900139000");
        // 000000 is never a sent code, so the backend's message appears as a toast and no screen
        // opens.
        type(screen, R.id.et_code, "000000");
        type(screen, R.id.et_password, "secret99");
        screen.findViewById(R.id.stb_login).performClick();
        await(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
