/*
 * Walks the first launch from start to finish. ShowAgreementActivity shows the agreement dialog,
 * and its service link opens WebviewAgreementActivity, whose title colours come from "r, g, b"
 * extras. Confirming stores the agreement flag and starts StartActivity, which in turn starts
 * LoginActivity. A second ShowAgreementActivity then goes straight to StartActivity and finishes.
 * The order of steps matters: the second start depends on the flag that confirming wrote.
 */
package com.meltatec.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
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
        // The dialog shown during the activity's setup is the latest one, so it is the agreement
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(first.getString(R.string.dialog_title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().length() > 0);

        // On an English device with no saved language the links cover the English titles.
        Spanned message = (Spanned) ((TextView) dialog.findViewById(R.id.message)).getText();
        // Index 0 requires the service-agreement link to be the first clickable span in the
        // message.
        ClickableSpan service = message.getSpans(0, message.length(), ClickableSpan.class)[0];
        assertEquals("\"Mobile CRM Service Agreement\"",
                message.subSequence(message.getSpanStart(service), message.getSpanEnd(service)).toString());
        // The span is clicked directly, and the activity it starts is only read from the shadow,
        // not launched.
        service.onClick(dialog.findViewById(R.id.message));
        Intent agreement = shadowOf(first).getNextStartedActivity();
        assertEquals(WebviewAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        // Each extra is three comma-separated channels; "10, 20, 30" is expected to become the
        // text colour Color.rgb(10, 20, 30), and the other extra the background.
        agreement.putExtra("titleRGB", "10, 20, 30").putExtra("bgRGB", "200, 210, 220");
        WebviewAgreementActivity page = Robolectric.buildActivity(WebviewAgreementActivity.class, agreement).setup().get();
        TextView pageTitle = page.findViewById(R.id.tv_title);
        assertEquals(Color.rgb(10, 20, 30), pageTitle.getCurrentTextColor());
        assertEquals(Color.rgb(200, 210, 220), ((ColorDrawable) pageTitle.getBackground()).getColor());

        dialog.findViewById(R.id.button_confirm).performClick();
        // Idling the main looper runs work the confirm click posted, so the preference and the
        // next started activity are in place before they are read.
        ShadowLooper.idleMainLooper();
        // After confirming, the test expects false under agreeAgreementKey; the default true makes
        // a missing key fail.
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
        // With the flag already stored, the dialog is skipped: StartActivity is started at once
        // and the agreement screen finishes.
        assertEquals(StartActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}
