package com.meltatec.crm.web;

import static com.meltatec.crm.web.WebTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.meltatec.crm.R;
import com.meltatec.crm.TestBackend;
import com.meltatec.crm.activity.*;
import com.meltatec.crm.jswebview.NativeApis;
import com.meltatec.crm.zxing.CaptureActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import app.network.NetworkConfig;
import app.util.PrefKeys;
import app.util.PrefsUtils;

/** The organization page, then home: three web tabs on their own pages, badge, network changes, QR scan, other apps, back. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private String page;
    private HomeActivity home;

    @Before
    public void setUp() {
        page = TestBackend.restart().baseUrl() + "crm/index.html";
        PrefsUtils.put(PrefKeys.wapMessageKey, page + "?tab=message");
        PrefsUtils.put(PrefKeys.wapHomeKey, page + "?tab=home");
        PrefsUtils.put(PrefKeys.wapMyKey, page + "?tab=my");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        WebTests.cleanUp();
    }

    private ShadowWebView tab(int position) {
        String name = new String[]{"MessageFragment", "HomeFragment", "MineFragment"}[position];
        return shadowOf(system(home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().equals(name)).findFirst().get().getView().findViewById(R.id.webView)));
    }

    @Test
    public void tabsLoadTheirOwnPagesAndATapRefreshes() {
        assertEquals(page + "?tab=home", tab(1).getLastLoadedUrl());
        BottomNavigationView nav = home.findViewById(R.id.bottomNaView);
        nav.setSelectedItemId(R.id.item_message);
        ShadowLooper.idleMainLooper();
        assertEquals(page + "?tab=message", tab(0).getLastLoadedUrl());
        assertEquals("javascript:homePageNeedRefresh()", tab(0).getLastEvaluatedJavascript());
        nav.setSelectedItemId(R.id.item_mine);
        ShadowLooper.idleMainLooper();
        assertEquals(page + "?tab=my", tab(2).getLastLoadedUrl());
    }

    @Test
    public void badgeNetworkChangesAndBackToTheLauncher() throws Exception {
        ((NativeApis) tab(1).getJavascriptInterface("NativeApis")).postMessage("{\"func\":\"setMsgBadgeNum\",\"params\":{\"num\":7}}");
        TextView badge = home.findViewById(R.id.tv_msg_count);
        waitFor(() -> "7".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        home.updateBadge(120);
        assertEquals("99+", badge.getText().toString());

        // as Android delivers it: with the registering context
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change)) {
            receiver.onReceive(home, change);
        }
        for (int i = 0; i < 3; i++) assertEquals("listenInternet(\"1\")", tab(i).getLastEvaluatedJavascript());

        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void scanOpensTheScannedPage() {
        home.findViewById(R.id.scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName() + 1, scan.intent.getComponent().getClassName() + scan.requestCode);
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", page));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName() + page, opened.getComponent().getClassName() + opened.getStringExtra("webUrl"));
    }

    @Test
    public void thePageOpensAnotherInstalledApp() throws Exception {
        shadowOf(home.getPackageManager()).installPackage(new PackageInfo() {{ packageName = "com.example.other"; }});
        ((NativeApis) tab(1).getJavascriptInterface("NativeApis")).postMessage(
                "{\"func\":\"openThirdPartyApp\",\"params\":{\"packageName\":\"com.example.other\",\"url\":\"other://open?id=1\"}}");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("other://open?id=1", shadowOf(home).getNextStartedActivity().getDataString());

        // an app that is not installed is looked up in one of the installed stores
        shadowOf(home.getPackageManager()).installPackage(new PackageInfo() {{ packageName = "com.xiaomi.market"; }});
        shadowOf(home.getPackageManager()).installPackage(new PackageInfo() {{ packageName = "com.huawei.appmarket"; }});
        ((NativeApis) tab(1).getJavascriptInterface("NativeApis")).postMessage(
                "{\"func\":\"openThirdPartyApp\",\"params\":{\"packageName\":\"com.example.missing\",\"url\":\"missing://\"}}");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().contains("com.example.missing"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aScriptForTheLastViewRunsInTheMessagePageOnly() throws Exception {
        ((NativeApis) tab(1).getJavascriptInterface("NativeApis")).postMessage(
                "{\"func\":\"passPramToLastView\",\"params\":{\"callLastViewJS\":\"reloadList()\"}}");
        waitFor(() -> "javascript:reloadList()".equals(tab(0).getLastLoadedUrl()));
        assertNull(tab(1).getLastEvaluatedJavascript());
    }

    private static SelectOrganizationActivity organization() {
        return Robolectric.buildActivity(SelectOrganizationActivity.class, page(SelectOrganizationActivity.class, NetworkConfig.homeUrl)).setup().get();
    }

    private static String next(SelectOrganizationActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void organizationPageShowsItsTitleAndOpensHome() throws Exception {
        SelectOrganizationActivity activity = organization();
        ShadowWebView web = web(activity);
        assertEquals(NetworkConfig.homeUrl, web.getLastLoadedUrl());
        web.getWebChromeClient().onReceivedTitle(system(activity.findViewById(R.id.webView)), "Organizations");
        assertEquals("Organizations", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        String tab = NetworkConfig.homeUrl + "?tab=";
        ((NativeApis) web.getJavascriptInterface("NativeApis")).postMessage("{\"func\":\"openHomePage\",\"params\":{\"myName\":\"Me\",\"homeURL\":\"" + tab + "home\",\"messageURL\":\"" + tab + "message\",\"myURL\":\"" + tab + "my\"}}");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(".activity.HomeActivity", next(activity));
        assertEquals(tab + "message", PrefsUtils.getString(PrefKeys.wapMessageKey));
        assertEquals("Me", PrefsUtils.getString(PrefKeys.myTitleKey));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void organizationPageRetriesOfflineAndGoesBackToLogin() {
        WebTests.offline();
        SelectOrganizationActivity activity = organization();
        web(activity).getWebViewClient().onPageStarted(system(activity.findViewById(R.id.webView)), NetworkConfig.homeUrl, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_not_network).getVisibility());
        activity.findViewById(R.id.stb_retry).performClick();
        assertEquals(1, web(activity).getReloadInvocations());

        activity.findViewById(R.id.iv_back).performClick();
        assertEquals(".activity.LoginActivity", next(activity));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(".activity.LoginActivity", next(activity));
    }
}
