/*
 * Checks the bridge functions that move a page, open other screens and change the title bar. Each
 * test opens a Page and posts messages to it. It then reads the result from the web view shadow,
 * from the activity's views or from the next started intent through opened(). The other hosts are
 * covered too: the home screen's message tab and SelectOrganizationActivity, where the functions
 * meant only for WebViewActivity must do nothing.
 */
package com.meltatec.crm.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.*;

import com.meltatec.crm.R;
import com.meltatec.crm.activity.*;
import com.meltatec.crm.fragment.MessageFragment;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import app.network.NetworkConfig;
import app.util.*;
import io.reactivex.plugins.RxJavaPlugins;

/** Title bar, pages and screens. */
@RunWith(RobolectricTestRunner.class)
public class NativeApisScreenTest {

    /**
     * ASSET is the exact prefix that opened() prints for a WebViewActivity loading a local asset
     * page.
     */
    private static final String TERMS = NetworkConfig.agreementUrl, ASSET = ".activity.WebViewActivity file:///android_asset/";

    /**
     * The result is the short class name and the webUrl extra; "null" is printed when that extra
     * is absent.
     */
    private static String opened() {
        Intent next = Page.started();
        return next.getComponent().getShortClassName() + " " + next.getStringExtra("webUrl");
    }

    @Test
    public void pageNavigates() {
        Page page = Page.open();
        page.post("changeWebURL", "{'url':'" + TERMS + "'}", "");
        assertEquals(TERMS, page.shadow.getLastLoadedUrl());
        // canGoBack is forced true so back goes back in the web view rather than closing the page.
        page.shadow.setCanGoBack(true);
        page.post("back", "{}", "");
        assertEquals(1, page.shadow.getGoBackInvocations());
        // The script is loaded into the same web view as a javascript: URL.
        page.post("passPramToNowView", "{'callNowViewJS':'reloadList(2)'}", "");
        assertEquals("javascript:reloadList(2)", page.shadow.getLastLoadedUrl());
        page.post("requestFail", "{}", "");
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.ll_not_network).getVisibility());
        page.post("openNativeH5View", "{'type':'type_a'}", "");
        // type_a with no saved language opens the English asset; after morelang is set to
        // "chinese", type_b opens the file with no language suffix.
        assertEquals(ASSET + "ServiceAgreement_EN.html", opened());
        PrefsUtils.put("morelang", "chinese");
        page.post("openNativeH5View", "{'type':'type_b'}", "");
        assertEquals(ASSET + "PrivacyPolicy.html", opened());
        page.post("noNetwork", "{}", "");
        assertEquals(ASSET + "NoNetwork.html", opened());
        page.post("openNavController", "{'className':'CRMFixPasswordViewController'}", "");
        assertEquals(".activity.ChangeNewPasswordActivity null", opened());
        page.post("openNavController", "{'className':'CRMCheckPasswordViewController'}", "");
        assertEquals(".activity.ValidatePasswordActivity null", opened());
        page.post("webviewClosed", "{}", "");
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void consultationOpensANewPageOrTheSamePage() {
        Page page = Page.open();
        // one consultation a second: start as a second begins
        Page.await(2000, () -> System.currentTimeMillis() % 1000 > 900);
        Page.await(200, () -> System.currentTimeMillis() % 1000 < 100);
        page.post("consultation", "{'url':'" + TERMS + "','navBarHidden':0,'title':'Terms','needExitBtn':1,'refreshIdentifier':'visits'}", "");
        Intent next = Page.started();
        page.post("consultation", "{'url':'" + TERMS + "','navBarHidden':0}", "");
        assertNull(Page.started());
        assertEquals(TERMS + " Terms", next.getStringExtra("webUrl") + " " + next.getStringExtra("title"));
        // back on the page: its part refreshes
        page.controller.pause().resume();
        assertEquals("javascript:homePageNeedRefresh('visits')", page.js());
        // Waiting more than a second lets the third post through; with navBarHidden 1 it loads in
        // the same web view instead of starting a page.
        Page.await(1100, () -> false);
        page.post("consultation", "{'url':'" + TERMS + "#same','navBarHidden':1}", "");
        assertEquals(TERMS + "#same", page.shadow.getLastLoadedUrl());
        assertNull(Page.started());
    }

    private static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void pageSetsTheTitleBar() {
        Page page = Page.open();
        Activity screen = page.activity;
        // a menu: close, refresh, the page's items running its scripts
        page.post("setNavRightBtn", "{'show':'1','titles':'Rules,Approve','images':'nav_rule,nav_partagree',"
                + "'webString1':'{\\'func\\':\\'getAppCode\\',\\'callback\\':\\'onRules\\'}','webString2':'{}'}", "");
        screen.findViewById(R.id.aw_tv_right).performClick();
        GridView menu = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // The four items are close, refresh and the two page items, so position 2 is "Rules",
        // whose webString1 calls getAppCode with the callback onRules.
        assertEquals(4, menu.getAdapter().getCount());
        shadowOf(menu).populateItems();
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        // The item's message is answered later, so the test polls for the onRules script.
        Page.await(2000, () -> page.js().startsWith("onRules("));
        assertEquals("onRules(\"AND_MPM_CRM\")", page.js());
        // or an image button calling back
        page.post("setNavRightBtn", "{'imageBtn':'nav_rule','webString1':'{\\'callback\\':\\'onImage\\'}'}", "");
        assertEquals(View.GONE, shown(screen, R.id.aw_tv_right));
        screen.findViewById(R.id.btn_image_right).performClick();
        assertEquals("javascript:onImage()", page.js());

        page.post("setNavLeftBtn", "{'hidden':'1'}", "");
        assertEquals(View.INVISIBLE, shown(screen, R.id.iv_back));
        page.post("setCRMNavRightBtn", "{'hidden':'0'}", "");
        assertEquals(View.VISIBLE, shown(screen, R.id.tv_title_right_out));
        page.post("setNavTitle", "{'title':'Visits'}", "");
        assertEquals("Visits", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        page.post("setStatusBarColor", "{'rValue':10,'gValue':20,'bValue':30}", "");
        assertEquals(Color.rgb(10, 20, 30), screen.getWindow().getStatusBarColor());
        page.post("changeNavBarHidden", "{'navBarHidden':1}", "");
        assertEquals(View.GONE, shown(screen, R.id.tv_title));
        page.post("webGuidanceShow", "{'show':'1'}", "");
        assertEquals(View.GONE, shown(screen, R.id.iv_back));
        // show "0" hides the menu and answers nothing, so the last script is still onImage.
        page.post("setNavRightBtn", "{'show':'0'}", "none"); // no menu, no answer
        assertEquals(View.GONE, shown(screen, R.id.aw_tv_right));
        assertEquals("javascript:onImage()", page.js());
    }

    @Test
    public void homeTabsAndOtherHosts() throws Exception {
        HomeActivity home = Page.home();
        MessageFragment messages = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) messages = (MessageFragment) f;
        }
        // The message tab's own web view is wrapped in a Page, so the same bridge is tested with
        // HomeActivity as host.
        Page tab = new Page(home, messages.getView().findViewById(R.id.webView));
        tab.post("webGuidanceShow", "{'show':'1'}", "");
        assertEquals(View.GONE, shown(home, R.id.bottomNaView));
        List<Throwable> crashes = new ArrayList<>();
        // Errors reaching RxJava's global handler are collected, and the test expects none; reset
        // restores the default handler even if a post throws.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try { // WebViewActivity-only functions do nothing here
            tab.post("setStatusBarColor", "{'rValue':10,'gValue':20,'bValue':30}", "");
            tab.post("setNavRightBtn", "{'show':'1','titles':'Rules'}", "");
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals("[]", crashes.toString());
        // a page opened from home passes a script back, then reloads home
        Page page = Page.open();
        // The script is run in the home tab's web view, the page that this page was opened from.
        page.post("passPramToLastView", "{'callLastViewJS':'newMessages(3)'}", "");
        assertEquals("javascript:newMessages(3)", tab.shadow.getLastLoadedUrl());
        // lang "en" is expected to be stored as "english" under morelang, and the home tab
        // reloads.
        page.post("openHomePage", "{'messageName':'Inbox','messageURL':'" + TERMS + "','lang':'en'}", "");
        assertTrue(page.activity.isFinishing());
        assertEquals("Inbox", PrefsUtils.getString(PrefKeys.messageTitleKey));
        assertEquals("javascript:window.location.reload( true )", tab.shadow.getLastLoadedUrl());
        assertEquals("english", PrefsUtils.getString("morelang"));

        Intent intent = new Intent(home, SelectOrganizationActivity.class).putExtra("webUrl", NetworkConfig.homeUrl);
        SelectOrganizationActivity select = Robolectric.buildActivity(SelectOrganizationActivity.class, intent).setup().get();
        // SelectOrganizationActivity also has a title bar the bridge can hide.
        new Page(select, select.findViewById(R.id.webView)).post("changeNavBarHidden", "{'navBarHidden':1}", "");
        assertEquals(View.GONE, shown(select, R.id.tv_title));
    }
}
