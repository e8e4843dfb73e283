package com.meltatec.crm.web;

import static com.meltatec.crm.web.WebTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.*;
import android.provider.Settings;
import android.view.View;
import android.webkit.*;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.meltatec.crm.R;
import com.meltatec.crm.TestBackend;
import com.meltatec.crm.activity.LoginActivity;
import com.meltatec.crm.activity.WebViewActivity;
import com.meltatec.crm.jswebview.NativeApis;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.Map;

import app.crm.core.event.PageChangeEvent;
import app.location.WebBridge;
import app.network.NetworkConfig;
import app.util.PrefKeys;
import app.util.PrefsUtils;

/** The web page screen (WebViewActivity, WebViewClientImpl, ChromeClient), its X5WebView and WebBridge as "app". */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Before
    public void setUp() {
        TestBackend.restart();
        NetworkConfig.bindState = 0;
        PrefsUtils.put(PrefKeys.accessTokenKey, "tok");
    }

    @After
    public void tearDown() {
        WebTests.cleanUp();
    }

    private static WebViewActivity open(String url) {
        return Robolectric.buildActivity(WebViewActivity.class, page(WebViewActivity.class, url).putExtra("title", "CRM")).setup().get();
    }

    private static GridView menu(Activity activity) {
        activity.findViewById(R.id.aw_tv_right).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
    }

    @Test
    public void opensThePageShowsItsTitleBackAsksThePage() {
        WebViewActivity activity = open(NetworkConfig.homeUrl);
        ShadowWebView web = web(activity);
        assertEquals(NetworkConfig.homeUrl, web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("NativeApis") instanceof NativeApis && web.getJavascriptInterface("app") instanceof WebBridge);
        TextView title = activity.findViewById(R.id.tv_title);
        WebView view = system(activity.findViewById(R.id.webView));
        web.getWebViewClient().onPageStarted(view, NetworkConfig.homeUrl, null);
        assertEquals("CRM", title.getText().toString());
        web.getWebChromeClient().onReceivedTitle(view, "CRM 首页");
        assertEquals("CRM 首页", title.getText().toString());
        // no title, a page change and the right button of a page opened without a model change nothing
        web.getWebChromeClient().onReceivedTitle(view, null);
        boolean[] changed = {false};
        EventBus.getDefault().post((PageChangeEvent) () -> changed[0] = true);
        assertTrue(changed[0]);
        activity.findViewById(R.id.btn_image_right).performClick();
        assertEquals("CRM 首页", title.getText().toString());

        activity.findViewById(R.id.iv_back).performClick();
        assertEquals("javascript:onCustomBack()", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertFalse(activity.isFinishing());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qrFlowsLoadWithTheBearerToken() {
        NetworkConfig.bindState = 1;
        ShadowWebView web = web(open(TestBackend.restart().baseUrl() + "crm/index.html"));
        assertEquals("Bearer tok", web.getLastAdditionalHttpHeaders().get("Authorization"));
    }

    @Test
    public void closeButtonFinishesAndLogoutReturnsToLogin() {
        WebViewActivity closed = open(NetworkConfig.homeUrl);
        closed.findViewById(R.id.btn_back).performClick();
        assertTrue(closed.isFinishing());

        PrefsUtils.put(PrefKeys.isLoginKey, true);
        PrefsUtils.put(PrefKeys.webUrlKey, NetworkConfig.homeUrl);
        WebViewActivity activity = open(NetworkConfig.homeUrl);
        activity.findViewById(R.id.tv_title_right_out).performClick();
        assertFalse(PrefsUtils.getBoolean(PrefKeys.isLoginKey, true));
        assertEquals("", PrefsUtils.getString(PrefKeys.webUrlKey));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightMenuClosesRefreshesAndRunsThePagesItems() throws Exception {
        WebViewActivity activity = open(NetworkConfig.homeUrl);
        ((NativeApis) web(activity).getJavascriptInterface("NativeApis")).postMessage(
                "{\"func\":\"setNavRightBtn\",\"params\":{\"show\":\"1\",\"titles\":\"考勤规则\",\"images\":\"\","
                        + "\"webString1\":\"{\\\"func\\\":\\\"getToken\\\",\\\"callback\\\":\\\"onToken\\\"}\"}}");
        waitFor(() -> activity.findViewById(R.id.aw_tv_right).getVisibility() == View.VISIBLE);
        GridView grid = menu(activity);
        assertEquals(3, grid.getCount());
        grid.performItemClick(null, 1, 1);
        assertEquals(1, web(activity).getReloadInvocations());
        menu(activity).performItemClick(null, 2, 2);
        waitFor(() -> "onToken('tok')".equals(web(activity).getLastEvaluatedJavascript()));
        menu(activity).performItemClick(null, 0, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheNoNetworkPanelAndRetryReloads() {
        WebViewActivity online = open(NetworkConfig.homeUrl);
        online.findViewById(R.id.stb_retry).performClick();
        assertEquals(1, web(online).getReloadInvocations());

        WebTests.offline();
        WebViewActivity activity = open(NetworkConfig.homeUrl);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_not_network).getVisibility());
        activity.findViewById(R.id.stb_retry).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.please_open_the_network), ShadowToast.getTextOfLatestToast());
        web(activity).getWebViewClient().onReceivedError(system(activity.findViewById(R.id.webView)), -2, "offline", NetworkConfig.homeUrl);
        assertNotNull(web(activity).getLastLoadDataWithBaseURL());
    }

    @Test
    public void telLinksDialAndPaymentLinksAskBeforeOpening() {
        WebViewActivity activity = open(NetworkConfig.homeUrl);
        WebViewClient client = web(activity).getWebViewClient();
        WebView view = system(activity.findViewById(R.id.webView));
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

        assertTrue(client.shouldOverrideUrlLoading(view, request("alipays://platformapi/startapp?appId=1")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("alipays://platformapi/startapp?appId=1", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void fileChooserFullscreenVideoAndConsoleErrors() {
        PrefsUtils.put(PrefKeys.userIdKey, "10001");
        WebViewActivity activity = open(NetworkConfig.homeUrl);
        WebChromeClient chrome = web(activity).getWebChromeClient();
        Uri[][] chosen = new Uri[1][];
        assertTrue(chrome.onShowFileChooser(system(activity.findViewById(R.id.webView)), value -> chosen[0] = value, null));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, chosen[0][0]);

        View video = new View(activity);
        chrome.onShowCustomView(video, () -> { });
        assertSame(activity.getWebviewContainer(), video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        chrome.onHideCustomView();
        assertNull(video.getParent());

        chrome.onConsoleMessage(new ConsoleMessage("boom", "app.js", 12, ConsoleMessage.MessageLevel.ERROR));
        assertTrue(ShadowLog.getLogsForTag("CRM").stream().anyMatch(log -> log.msg.matches("用户：10001.*boom.*")));
    }

    @Test
    public void appBridgeAnswersDeviceWifiAndLocation() throws Exception {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"office\"");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setConnectionInfo(info);
        WebViewActivity activity = open(NetworkConfig.homeUrl);
        WebBridge app = (WebBridge) web(activity).getJavascriptInterface("app");

        assertEquals("true", app.myAndroid());
        assertEquals(WifiManager.WIFI_STATE_ENABLED, app.androidNetworkStatus());
        assertEquals("{\"SSID\":\"office\",\"BSSID\":\"00:11:22:33:44:55\"}", app.androidGetConnectedWifi());
        app.androidGotoSetting();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // AMap (silent here) answers its listener: without an API key, an error
        assertEquals("{\"success\":false}", app.myLocation());
        AMapLocation noKey = new AMapLocation("");
        noKey.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_AUTH);
        noKey.setErrorInfo("key鉴权失败");
        noKey.setLocationDetail("#0701");
        app.locationListener.onLocationChanged(noKey);
        assertTrue(app.myLocation().matches("\\{\"success\":false,\"message\":\"7,key鉴权失败.*,#0701\"}"));
    }
}
