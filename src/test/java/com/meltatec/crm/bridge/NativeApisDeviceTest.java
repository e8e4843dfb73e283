/*
 * Checks bridge functions that answer facts about the app and device, and the functions that keep
 * page values and clean the cache. Page.open gives a page, and post(func, params, callback)
 * returns an object whose js() is the script sent back to the page. Before each call, device state
 * is set through Robolectric shadows, so each answer can be traced to the state set just before
 * it.
 */
package com.meltatec.crm.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.*;
import android.net.wifi.*;
import android.telephony.TelephonyManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

import app.util.*;

/** App and device facts, page storage, no_func. */
@RunWith(RobolectricTestRunner.class)
public class NativeApisDeviceTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void answersAppAndDeviceFacts() {
        PrefsUtils.put(PrefKeys.accessTokenKey, "tok-1");
        // The SIM country ISO "cn" is expected to be answered as the dialling code "86".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("cn");
        Page page = Page.open();
        assertEquals("a(\"AND_MPM_CRM\")", page.post("getAppCode", "{}", "a").js());
        // The token is answered in single quotes while the other facts use double quotes, so the
        // quoting differs per function.
        assertEquals("b('tok-1')", page.post("getToken", "{}", "b").js());
        assertEquals("c(\"1.0.0\")", page.post("getVersion", "{}", "c").js());
        assertEquals("d(\"en\")", page.post("getLanguage", "{}", "d").js());
        assertEquals("e(\"" + TimeZone.getDefault().getID() + "\")", page.post("getTimeZone", "{}", "e").js());
        assertEquals("f(\"1.0\")", page.post("getFontSize", "{}", "f").js());
        assertEquals("g(\"86\")", page.post("getSIMCountryCode", "{}", "g").js());
        assertEquals("h(\"1\")", page.post("getNotificationOpenState", "{}", "h").js());
        assertEquals("i(\"1\")", page.post("listenInternet", "{}", "i").js());
        // listenInternet answers at once and also keeps the callback name under callbackKey.
        assertEquals("i", PrefsUtils.getString(PrefKeys.callbackKey));
        assertEquals("j(\"1\")", page.post("getWiFi", "{}", "j").js()); // mobile
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID is set with surrounding quotes, as the platform reports it; the answer is
        // expected without them.
        shadowOf(wifi).setSSID("\"Office\"");
        shadowOf(wifi).setBSSID("00:11:22:33:44:55");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("k({\"BSSID\":\"00:11:22:33:44:55\",\"SSID\":\"Office\"})", page.post("getWiFi", "{}", "k").js());
        // An unknown function name is still answered on its callback, with "no_func".
        assertEquals("l(\"no_func\")", page.post("flyToTheMoon", "{}", "l").js());
    }

    @Test
    public void keepsPageValuesAndCleansTheCache() throws Exception {
        Page page = Page.open();
        // With nothing saved, the answer is 'null' in single quotes.
        assertEquals("a('null')", page.post("getCache", "{}", "a").js());
        // The saved value holds escaped quotes and a newline, and getCache is expected to hand
        // them back still escaped inside a JSON string.
        page.post("saveCache", "{'value':'say \\\"hi\\\"\\n1'}", "");
        assertEquals("b(\"say \\\"hi\\\"\\n1\")", page.post("getCache", "{}", "b").js());
        page.post("handleMemory", "{'mode':'put','key':'orgName','value':'Meltatec'}", "");
        // The mode is matched regardless of case: "put" stores and "GET" reads.
        assertEquals("c(\"Meltatec\")", page.post("handleMemory", "{'mode':'GET','key':'orgName'}", "c").js());
        assertEquals("d('null')", page.post("handleMemory", "{'mode':'get','key':'unset'}", "d").js());

        File cached = new File(app.getCacheDir(), "page.bin");
        Files.write(cached.toPath(), new byte[2048]);
        // The 2048 bytes written are shown as "2.05 kB", which means units of 1000: 2048 / 1000 =
        // 2.048, rounded to 2.05.
        assertEquals("e(\"2.05 kB\")", page.post("getCacheSize", "{}", "e").js());
        assertEquals("f(\"1\")", page.post("cleanCaches", "{}", "f").js());
        assertFalse(cached.exists());
    }
}
