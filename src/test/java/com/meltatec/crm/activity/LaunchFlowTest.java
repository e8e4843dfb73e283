package com.meltatec.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.meltatec.crm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.util.PrefKeys;
import app.util.PrefsUtils;

/** The first start: agreement dialog, then StartActivity, then the login screen; a second start skips the dialog. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    @Test
    public void agreementThenStartThenLogin() {
        ShowAgreementActivity first = Robolectric.buildActivity(ShowAgreementActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(first.getString(R.string.dialog_title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().length() > 0);

        dialog.findViewById(R.id.button_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PrefsUtils.getBoolean(PrefKeys.agreeAgreementKey, true));
        Intent start = shadowOf(first).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());

        StartActivity startActivity = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        Intent login = shadowOf(startActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertNotNull(loginActivity.findViewById(R.id.et_username));
        assertNotNull(loginActivity.findViewById(R.id.et_password));
        assertNotNull(loginActivity.findViewById(R.id.stb_login));

        ShowAgreementActivity second = Robolectric.buildActivity(ShowAgreementActivity.class).setup().get();
        assertEquals(StartActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}
