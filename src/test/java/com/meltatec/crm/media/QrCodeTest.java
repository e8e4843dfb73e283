/*
 * Tests QR scanning and making. setUp logs in, grants permissions and opens WebViewActivity on the
 * home URL, keeping its WebView shadow. frame paints a QR code into an NV21 preview buffer for
 * CaptureActivity's preview callback, and scanned hands the web screen a result for request 1 as
 * the scanner would, returning the activity it then starts. Tests check where each kind of text
 * goes: QR login, join org, server pages with postfix and bearer token, outside addresses, ticket
 * codes looked up on the backend, unknown codes and plain text. Scan must save a readable PNG only
 * after storage is granted.
 */
package com.meltatec.crm.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceView;
import android.widget.TextView;

import android.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meltatec.crm.R;
import com.meltatec.crm.activity.QRLoginActivity;
import com.meltatec.crm.activity.Scan;
import com.meltatec.crm.activity.WebViewActivity;
import com.meltatec.crm.jswebview.NativeApis;
import com.meltatec.crm.view.X5WebView;
import com.meltatec.crm.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

import app.network.NetworkConfig;
import app.util.PrefKeys;
import app.util.PrefsUtils;

/** Scanning a QR code from the page, where the app routes what it reads, and making one (Scan). */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    private WebViewActivity web;
    private ShadowWebView page;

    @Before
    public void setUp() {
        Media.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("webUrl", NetworkConfig.homeUrl)).setup().get();
        page = shadowOf((android.webkit.WebView) ((X5WebView) web.findViewById(R.id.webView)).getView());
    }

    /** A camera preview frame (NV21) showing the QR code of text. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is a square of half the frame height: a 480-high frame gets a 240 x 240 matrix.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
        // NV21 is a full-size luma plane followed by chroma at half resolution: 640 x 480 needs
        // 460800 bytes, the first 307200 luma; chroma is left 0.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Centres the code: for 640 wide and 240 across, cx = x - 200.
                int cx = x - (width - code.getWidth()) / 2;
                int cy = y - (height - code.getHeight()) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                // Only luma is written: 0 for dark modules, 255 for light and for everything
                // outside the code.
                nv21[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    /** The page's QRCode: the scanner reads a code of this server's QR API from the camera, the page it names opens. */
    @Test
    public void pageScansApiCodeAndOpensItsPage() throws Exception {
        new NativeApis(web.findViewById(R.id.webView)).postMessage(
                "{\"func\":\"QRCode\",\"callback\":\"\",\"params\":{\"from\":\"app\"}}");
        Media.await(() -> shadowOf(web).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult scan = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Starting for a result is also recorded as a plain start; clearing it keeps the later
        // wait from matching the scanner intent.
        shadowOf(web).clearNextStartedActivities();

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // No surface exists here, so calling surfaceCreated directly opens the camera.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the camera's preview size so the callback decodes it with matching
        // width and height.
        shadowOf(camera).invokePreviewCallback(frame(NetworkConfig.apiUrl + "/crm/api/qrcode/PAGE001", size.width, size.height));
        // Decoding a frame finishes the scanner right away, within the preview callback.
        assertTrue(capture.isFinishing());
        shadowOf(web).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

        Media.await(() -> shadowOf(web).peekNextStartedActivity() != null);
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The page named by the code opens with the "from" param of the page's message appended.
        assertTrue(opened.getStringExtra("webUrl").endsWith("/crm/index.html?from=app"));
    }

    private Intent scanned(String text) {
        // Calls the result handler for request 1 directly with the text under "result"; no scanner
        // is started.
        shadowOf(web).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", text));
        return shadowOf(web).getNextStartedActivity();
    }

    /** Each kind of scanned text goes where WebViewActivity sends it. */
    @Test
    public void scannedTextIsRouted() throws Exception {
        // Read while routing: the postfix is added to server pages, the org id is used when a code
        // is looked up.
        PrefsUtils.put(PrefKeys.qrcodePostfixKey, "from=app");
        PrefsUtils.put(PrefKeys.orgIdKey, "ORG001");
        Intent login = scanned("crm://qrlogin?uuid=1&loginType=2");
        assertEquals(QRLoginActivity.class.getName(), login.getComponent().getClassName());
        // The whole scanned text is passed on under qrCodeResultKey.
        assertEquals("crm://qrlogin?uuid=1&loginType=2", login.getStringExtra(PrefKeys.qrCodeResultKey));

        scanned("joinOrg:ORG001");
        // The join text reaches the page as a quoted script argument.
        assertEquals("QRJoinOrg(\"joinOrg:ORG001\")", page.getLastEvaluatedJavascript());

        assertEquals(NetworkConfig.serverUrl + "crm/index.html?from=app",
                scanned(NetworkConfig.serverUrl + "crm/index.html").getStringExtra("webUrl"));
        // Opening a server page also sets bindState to 1.
        assertEquals(1, NetworkConfig.bindState);
        assertEquals("http://www.example.com", scanned("www.example.com").getStringExtra("webUrl"));

        // Ticket codes are looked up on the backend, and the page is answered asynchronously,
        // hence the wait.
        scanned(NetworkConfig.apiUrl + "/crm/api/qrcode/TICKET001");
        Media.await(() -> String.valueOf(page.getLastEvaluatedJavascript()).startsWith("ticketMachineFun"));
        assertEquals("ticketMachineFun(\"mpmsell#200#TICKET001,入场券,1\")", page.getLastEvaluatedJavascript());

        scanned(NetworkConfig.apiUrl + "/crm/api/qrcode/UNKNOWN");
        // An unknown code shows an AlertDialog whose message is checked below.
        Media.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("二维码无效", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** A scanned page of this server opens with the page's postfix and the login's token; plain text shows as text. */
    @Test
    public void scannedServerPageLoadsAndTextShows() throws Exception {
        PrefsUtils.put(PrefKeys.qrcodePostfixKey, "from=app&scene=checkin");
        WebViewActivity opened = Robolectric.buildActivity(WebViewActivity.class,
                scanned(NetworkConfig.serverUrl + "crm/index.html?visit=V77")).setup().get();
        ShadowWebView shown = shadowOf((android.webkit.WebView) ((X5WebView) opened.findViewById(R.id.webView)).getView());
        // The postfix is joined with "?" even though the URL already has a query, giving
        // ...?visit=V77?from=app&scene=checkin.
        assertEquals(NetworkConfig.serverUrl + "crm/index.html?visit=V77?from=app&scene=checkin", shown.getLastLoadedUrl());
        // The page request carries the stored login token as a Bearer Authorization header.
        assertEquals("Bearer " + PrefsUtils.getString(PrefKeys.accessTokenKey),
                shown.getLastAdditionalHttpHeaders().get("Authorization"));

        opened = Robolectric.buildActivity(WebViewActivity.class, scanned("hello world")).setup().get();
        shown = shadowOf((android.webkit.WebView) ((X5WebView) opened.findViewById(R.id.webView)).getView());
        // Text that is no address is loaded as page data, not as a URL.
        assertEquals("hello world", shown.getLastLoadData().data);
    }

    /** Scan's save button writes the QR code of its URL, logo in the middle, into its folder. */
    @Test
    public void scanSavesReadableQrCode() throws Exception {
        // Mounted storage so the save path counts as writable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Denied first, so the save click has to ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Scan scan = Robolectric.buildActivity(Scan.class).setup().get();
        scan.findViewById(R.id.save).performClick();
        // nothing is written before the user grants the storage permission
        assertNull(new File(Scan.savePath).listFiles());
        String[] asked = shadowOf(scan).getLastRequestedPermission().requestedPermissions;
        shadowOf(scan.getApplication()).grantPermissions(asked);
        // Request code 1 with both grants; the shadow grant above makes the activity's own
        // permission check pass too.
        scan.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        File[] saved = new File(Scan.savePath).listFiles();
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // Only the width is checked, yet 800 x 800 pixels are read, so the image must be square.
        assertEquals(800, png.getWidth());
        int[] pixels = new int[800 * 800];
        png.getPixels(pixels, 0, 800, 0, 0, 800, 800);
        // TRY_HARDER helps the reader past the logo that covers the code's middle.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(800, 800, pixels))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        assertTrue(text.startsWith("https://pm.example/#/edit?orgId="));
    }
}
