/*
 * Builds QRLoginActivity the way a scan result reaches it, with the scanned text as an extra, and
 * presses its confirm, cancel and exit buttons against a code made by newQrLogin. DownTime
 * receives the period in both languages as extras and picks one by the morelang preference. Both
 * tests check that the screen finishes.
 */
package com.meltatec.crm.account;

import static com.meltatec.crm.account.AccountSupport.await;
import static com.meltatec.crm.account.AccountSupport.nextStarted;
import static com.meltatec.crm.account.AccountSupport.saveSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.meltatec.crm.R;
import com.meltatec.crm.TestBackend;
import com.meltatec.crm.activity.DownTime;
import com.meltatec.crm.activity.LoginActivity;
import com.meltatec.crm.activity.QRLoginActivity;
import com.meltatec.crm.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.network.NetworkConfig;
import app.util.PrefKeys;
import app.util.PrefsUtils;

/** Confirming a scanned QR login, and the downtime notice. */
@RunWith(RobolectricTestRunner.class)
public class QrLoginAndDownTimeTest {

    private static QRLoginActivity scanned(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRLoginActivity.class)
                .putExtra(PrefKeys.qrCodeResultKey, text);
        return Robolectric.buildActivity(QRLoginActivity.class, intent).setup().get();
    }

    @Test
    public void confirmLogsTheWebClientInOnce() {
        Backend backend = TestBackend.restart();
        NetworkConfig.loginType = 0;
        // A session is saved first so the confirm call runs as a logged-in user. The username goes
        // to the token endpoint in its type:name form.
        saveSession("local:zhangsan", "abc123456");
        String code = backend.newQrLogin("web");
        QRLoginActivity qr = scanned(code);
        qr.findViewById(R.id.qr_login_confirm).performClick();
        // Confirming finishes the screen and shows the success toast once the backend accepts.
        await(qr::isFinishing);
        await(() -> qr.getString(R.string.login_success).equals(ShadowToast.getTextOfLatestToast()));
        // Confirming a web login leaves the app's own loginType unchanged.
        assertEquals(0, NetworkConfig.loginType);

        // The same code confirmed a second time is refused: the failure toast shows and the screen
        // still finishes.
        QRLoginActivity again = scanned(code);
        again.findViewById(R.id.qr_login_confirm).performClick();
        await(() -> again.getString(R.string.login_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.isFinishing());

        QRLoginActivity cancelled = scanned(code);
        cancelled.findViewById(R.id.qr_login_cancel).performClick();
        // Cancel and exit both finish the screen at once, without waiting on the backend.
        assertTrue(cancelled.isFinishing());
        QRLoginActivity exited = scanned(code);
        exited.findViewById(R.id.qr_login_exit).performClick();
        assertTrue(exited.isFinishing());
    }

    @Test
    public void downtimeShowsThePeriodInTheAppLanguageThenLogin() {
        // The Chinese values go in times and date, the English ones in entimes and endate.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownTime.class)
                .putExtra("times", "1月1日 02:00-04:00").putExtra("date", "2027-01-01")
                .putExtra("entimes", "Jan 1 02:00-04:00").putExtra("endate", "Jan 1, 2027");
        DownTime english = Robolectric.buildActivity(DownTime.class, intent).setup().get();
        // Without a morelang preference the English extras are used, with the period placed
        // between the two fixed text parts and a space on each side.
        assertEquals(english.getString(R.string.system_contentOne) + " Jan 1 02:00-04:00 " + english.getString(R.string.system_contentTwo),
                ((TextView) english.findViewById(R.id.contentTv)).getText().toString());
        assertEquals("Jan 1, 2027", ((TextView) english.findViewById(R.id.timeTv)).getText().toString());

        // Setting morelang to chinese switches both text views to the Chinese extras.
        PrefsUtils.put("morelang", "chinese");
        DownTime chinese = Robolectric.buildActivity(DownTime.class, intent).setup().get();
        assertTrue(((TextView) chinese.findViewById(R.id.contentTv)).getText().toString().contains(" 1月1日 02:00-04:00 "));
        assertEquals("2027-01-01", ((TextView) chinese.findViewById(R.id.timeTv)).getText().toString());

        chinese.findViewById(R.id.okBtn).performClick();
        // OK opens the login screen and finishes this one.
        assertEquals(LoginActivity.class.getName(), nextStarted(chinese).getComponent().getClassName());
        assertTrue(chinese.isFinishing());
    }
}
