/*
 * Tests the page's picture jobs end to end. setUp logs in, grants permissions, opens
 * WebViewActivity on the home URL and makes a NativeApis on its X5WebView. message builds what the
 * page posts, with callback onPictures and upload params; each test waits for the request the app
 * starts, answers it as the camera, cropper or album would, then pageAnswer waits for the
 * onPictures call and parses its array. ratioButtonsSetTheCropFrame drives MyUCropActivity
 * directly on one picture.
 */
package com.meltatec.crm.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.meltatec.crm.R;
import com.meltatec.crm.activity.MyUCropActivity;
import com.meltatec.crm.activity.WebViewActivity;
import com.meltatec.crm.jswebview.NativeApis;
import com.meltatec.crm.view.X5WebView;
import com.yalantis.ucrop.UCrop;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import app.network.NetworkConfig;

/** The page's picture jobs: camera or album, crop, compress, upload, answer to the page. */
@RunWith(RobolectricTestRunner.class)
public class PictureUploadTest {

    private WebViewActivity web;
    private ShadowWebView page;
    private NativeApis apis;

    @Before
    public void setUp() {
        Media.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("webUrl", NetworkConfig.homeUrl)).setup().get();
        X5WebView x5 = web.findViewById(R.id.webView);
        page = shadowOf((android.webkit.WebView) x5.getView());
        // A NativeApis of its own, so messages go straight to postMessage without script in the
        // page.
        apis = new NativeApis(x5);
    }

    private String message(String func, String count) {
        // imgCount travels as a string, e.g. "1"; the upload URL is apiUrl plus /file/api/upload.
        return "{\"func\":\"" + func + "\",\"callback\":\"onPictures\",\"params\":{\"imgCount\":\"" + count
                + "\",\"orgId\":\"ORG001\",\"memberId\":\"M0001\",\"appCode\":\"crm\",\"uploadImgUrl\":\""
                + NetworkConfig.apiUrl + "/file/api/upload\"}}";
    }

    private JSONArray pageAnswer() throws Exception {
        // String.valueOf turns a null last script into "null", which never matches, so waiting
        // starts safely before any script ran.
        Media.await(() -> String.valueOf(page.getLastEvaluatedJavascript()).startsWith("onPictures("));
        String js = page.getLastEvaluatedJavascript();
        // Strips "onPictures(" and the closing ")": onPictures([{...}]) leaves [{...}].
        return new JSONArray(js.substring("onPictures(".length(), js.length() - 1));
    }

    @Test
    public void cameraPictureIsCroppedUploadedAndAnswered() throws Exception {
        apis.postMessage(message("openCamera", "1"));
        // The request starts asynchronously; peek waits without taking it, and get removes it
        // next.
        Media.await(() -> shadowOf(web).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult capture = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // the camera app writes the shot where the capture intent says
        Uri shot = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An 800 x 600 picture named by the uri's last segment, in the folder the app's output uri
        // points to.
        Media.picture(new File(web.getExternalFilesDir(Environment.DIRECTORY_PICTURES), shot.getLastPathSegment()), 800, 600);
        // No data, as the shot is already at EXTRA_OUTPUT.
        shadowOf(web).receiveResult(capture.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        MyUCropActivity cropper = Robolectric.buildActivity(MyUCropActivity.class, crop.intent).setup().get();
        // btn_23 gives a square frame: 800 x 600 crops to 600 x 600, as checked below.
        cropper.findViewById(R.id.btn_23).performClick();
        // The crop menu item runs the crop and sets the result intent and code read next.
        shadowOf(cropper).clickMenuItem(R.id.menu_crop);
        Intent cropped = shadowOf(cropper).getResultIntent();
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(UCrop.getOutput(cropped).getPath(), size);
        assertEquals(600, size.outWidth);
        assertEquals(600, size.outHeight);
        // Returning the cropper's result lets the web screen go on to compress and upload.
        shadowOf(web).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), cropped);

        JSONArray answer = pageAnswer();
        assertEquals(1, answer.length());
        assertTrue(answer.getJSONObject(0).getString("ossKey").startsWith("crm/ORG001/"));
        assertTrue(answer.getJSONObject(0).getString("ossUrl").contains("/files/crm/ORG001/"));
    }

    @Test
    public void severalAlbumPicturesAreUploadedAndAnsweredTogether() throws Exception {
        apis.postMessage(message("getImages", "3"));
        Media.await(() -> shadowOf(web).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult album = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        File dir = web.getExternalCacheDir();
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(Media.picture(new File(dir, "a.jpg"), 640, 480)));
        ClipData.Item second = new ClipData.Item(Uri.fromFile(Media.picture(new File(dir, "b.jpg"), 480, 640)));
        picked.addItem(second);
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(web).receiveResult(album.intent, Activity.RESULT_OK, result);

        JSONArray answer = pageAnswer();
        // One entry per picked picture, so two here, not the three imgCount names.
        assertEquals(2, answer.length());
        assertTrue(answer.getJSONObject(0).getString("ossKey").endsWith(".jpg"));
        // Each uploaded picture gets its own id.
        assertTrue(!answer.getJSONObject(0).getString("id").equals(answer.getJSONObject(1).getString("id")));
    }

    /** MyUCropActivity's buttons: original, 1:1, 3:4 and 4:3 frames on an 800 x 600 picture. */
    @Test
    public void ratioButtonsSetTheCropFrame() throws Exception {
        Uri picture = Uri.fromFile(Media.picture(new File(web.getCacheDir(), "photo.jpg"), 800, 600));
        // Each row: button, expected width, expected height. On 800 x 600, btn_32 keeps it, btn_23
        // gives 600 x 600, btn_33 gives 3:4 as 450 x 600, btn_24 gives 4:3 as the whole 800 x 600.
        int[][] sizes = {{R.id.btn_32, 800, 600}, {R.id.btn_23, 600, 600}, {R.id.btn_33, 450, 600}, {R.id.btn_24, 800, 600}};
        for (int[] size : sizes) {
            // Every round writes crop.jpg again, so each decode reads that round's crop.
            Intent intent = UCrop.of(picture, Uri.fromFile(new File(web.getCacheDir(), "crop.jpg"))).getIntent(web)
                    .setClass(web, MyUCropActivity.class);
            MyUCropActivity cropper = Robolectric.buildActivity(MyUCropActivity.class, intent).setup().get();
            // btn_24 is clicked first so each button is tried after another ratio was set; in its
            // own row it is clicked twice.
            cropper.findViewById(R.id.btn_24).performClick();
            cropper.findViewById(size[0]).performClick();
            shadowOf(cropper).clickMenuItem(R.id.menu_crop);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(UCrop.getOutput(shadowOf(cropper).getResultIntent()).getPath(), bounds);
            assertEquals(size[1], bounds.outWidth);
            assertEquals(size[2], bounds.outHeight);
        }
    }
}
