/*
 * Tests the NativeApis calls a page posts for its location, the native map screen and shares. Each
 * test restarts the backend and opens a fresh page through Misc. Share tests post systemShare or
 * shareMiniProgram, which opens the share dialog. They then click grid positions and check what
 * the QQ and WeChat SDKs logged, along with the callback script the page receives. Under
 * Robolectric no share completes, so these log lines are the only evidence of which target was
 * chosen.
 */
package com.meltatec.crm.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.GridView;

import com.meltatec.crm.R;
import com.meltatec.crm.TestBackend;
import com.meltatec.crm.activity.MapViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** What the page asks of the device: its location, the map screen, and shares to QQ and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class PageLocationShareTest {

    /**
     * Log tag of the WeChat SDK's API class; its "sendReq failed" message marks a refused request.
     */
    private static final String WX = "MicroMsg.SDK.WXApiImplV10";

    @Before
    public void setUp() {
        TestBackend.restart();
    }

    @Test
    public void locationAskedThenAnsweredAndMapOpens() {
        Misc page = Misc.openPage();
        page.post("getLocation", "{}", "loc");
        // getLocation asks for fine location, and the request is read back from the activity
        // shadow.
        ShadowActivity.PermissionsRequest asked = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A fresh int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested
        // permission is reported as granted.
        page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // AMap never located under Robolectric: no last fix, so the page gets the empty answer
        assertTrue(Misc.await(1000, () -> "loc()".equals(page.js())));

        // The started map intent is read from the application's shadow rather than the activity's.
        page.post("openSystemMap", "{}", "m");
        assertEquals(MapViewActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void systemShareSheetSendsToQqQzoneAndWeChat() {
        Misc page = Misc.openPage();
        String data = "{\"title\":\"Offer\",\"desc\":\"Spring offer\",\"url\":\"https://crm.example/o/1\",\"icon\":\"https://crm.example/i.png\"}";
        GridView grid = sheet(page.post("systemShare", data, "shared"));
        // With title, desc, url and icon the sheet offers four targets. The logs checked below
        // show that position 0 is QQ, 1 is Qzone and 3 is WeChat.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        String qq = ShadowLog.getLogsForTag("Tencent").get(0).msg;
        assertTrue(qq, qq.startsWith("shareToQQ ") && qq.contains("title=Offer") && qq.contains("summary=Spring offer")
                && qq.contains("targetUrl=https://crm.example/o/1") && qq.contains("imageUrl=https://crm.example/i.png"));
        // The QQ share fails under the test, yet the page is still called back with "true".
        assertTrue(Misc.logged("QqShareHelper", "share failed"));
        assertEquals("shared(\"true\")", page.js());
        // Choosing a target closes the dialog.
        assertFalse(page.activity.getShareDialog().isShowing());

        // Each post opens the sheet again, and sheet() asserts that it is showing before the
        // click.
        sheet(page.post("systemShare", data, "s2")).performItemClick(null, 1, 1);
        assertTrue(Misc.logged("Tencent", "shareToQzone "));
        // WeChat is not installed: the SDK refuses the request, the page is still told the sheet is done
        sheet(page.post("systemShare", data, "s3")).performItemClick(null, 3, 3);
        assertTrue(Misc.logged(WX, "sendReq failed"));
        assertEquals("s3(\"true\")", page.js());
    }

    @Test
    public void withoutDescriptionOnlyQqAndWeChatAreOffered() {
        Misc page = Misc.openPage();
        GridView grid = sheet(page.post("systemShare", "{\"title\":\"T\",\"desc\":null,\"url\":\"https://crm.example/t\"}", "cb"));
        // A null desc cuts the sheet to two targets. Here position 1 is WeChat, since only the
        // WeChat tag logs and nothing logs under Tencent.
        assertEquals(2, grid.getAdapter().getCount());
        Dialog dialog = page.activity.getShareDialog();
        // The sheet cannot be dismissed with back or outside touches, so a target has to be
        // chosen.
        assertFalse(shadowOf(dialog).isCancelable());
        grid.performItemClick(null, 1, 1);
        assertTrue(Misc.logged(WX, "sendReq failed"));
        assertFalse(Misc.logged("Tencent", "shareTo"));
        assertEquals("cb(\"true\")", page.js());
    }

    @Test
    public void miniProgramSheetOffersWeChatOnly() {
        Misc page = Misc.openPage();
        GridView grid = sheet(page.post("shareMiniProgram",
                "{\"title\":\"Mini\",\"desc\":\"d\",\"url\":\"https://crm.example\",\"userName\":\"gh_1\",\"path\":\"pages/a\"}", "mp"));
        // The mini-program sheet has a single target, WeChat.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertTrue(Misc.logged(WX, "sendReq failed"));
        assertEquals("mp(\"true\")", page.js());
    }

    private static GridView sheet(Misc page) {
        // Fails the test at once if the dialog did not open, rather than returning a grid from a
        // hidden dialog.
        assertTrue(page.activity.getShareDialog().isShowing());
        return page.activity.getShareDialog().findViewById(R.id.share_gride);
    }
}
