/*
 * Tests the face capture screen that the page's camera callback opens. setUp logs in, grants
 * camera and storage, registers a back camera (id 0) and a front one (id 1), loads a 1200 x 1600
 * JPEG into the camera shadow, and sets the upload URL and member prefs. It then invokes
 * CameraPermissionCallback, which must start FaceCertificateActivity for 777, builds that activity
 * from the intent and creates its preview surface, expecting the front camera. Tests click its
 * buttons and check toasts, visibility, static flags and the script evaluated back on the page.
 */
package com.meltatec.crm.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.view.View;

import com.meltatec.crm.FaceCertification.CameraPreviewMpm;
import com.meltatec.crm.FaceCertification.FaceCertificateActivity;
import com.meltatec.crm.R;
import com.meltatec.crm.activity.WebViewActivity;
import com.meltatec.crm.jswebview.CameraPermissionCallback;
import com.meltatec.crm.jswebview.NativeApis;
import com.meltatec.crm.model.WebModel;
import com.meltatec.crm.view.X5WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import app.network.NetworkConfig;
import app.util.PrefsUtils;

/**
 * FaceCertificateActivity, started for 777 by CameraPermissionCallback. The camera takes the test's photo;
 * FaceDetector's native part does not run here (it finds no face): the upload test stands in one face.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaceCaptureTest.CameraTakingPhoto.class)
public class FaceCaptureTest {

    /** The camera of the device: takePicture hands over the photo the test gave it. */
    @Implements(Camera.class)
    public static class CameraTakingPhoto extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow instances itself; setUp fills it before
         * any picture is taken.
         */
        static byte[] photo;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback runs, with a null camera; shutter and raw callbacks are
            // ignored.
            jpeg.onPictureTaken(photo, null);
        }
    }

    @Implements(FaceDetector.class)
    public static class OneFace {
        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            // Reports one face without filling the faces array, so callers see a count of 1 with
            // the array as they passed it.
            return 1;
        }
    }

    private WebViewActivity web;
    private ShadowWebView page;
    private FaceCertificateActivity face;
    /**
     * Kept so a test can build a second FaceCertificateActivity from the same intent, or hand the
     * result back to the web screen.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() throws Exception {
        Media.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Ids matter below: opening must pick 1, the front camera, and the switch button moves to
        // 0.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        File shot = Media.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg"), 1200, 1600);
        CameraTakingPhoto.photo = Files.readAllBytes(shot.toPath());
        // what the page gives: where to upload, for which member
        NetworkConfig.uploadImgUrl = NetworkConfig.apiUrl + "/file/api/upload";
        PrefsUtils.put("orgId", "ORG001");
        PrefsUtils.put("appCode", "crm");
        PrefsUtils.put("memberId", "M0001");

        web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("webUrl", NetworkConfig.homeUrl)).setup().get();
        X5WebView x5 = web.findViewById(R.id.webView);
        page = shadowOf((android.webkit.WebView) x5.getView());
        WebModel model = new WebModel();
        model.setCallback("onFace");
        // invoke(true) acts as if the camera permission was just granted; "onFace" becomes the
        // function the page is answered with.
        new CameraPermissionCallback(new NativeApis(x5), model).invoke(true);
        started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(777, started.requestCode);
        face = Robolectric.buildActivity(FaceCertificateActivity.class, started.intent).setup().get();
        // Robolectric never creates a surface, so the test calls surfaceCreated itself to make the
        // preview open a camera.
        face.cameraPreview.surfaceCreated(face.cameraPreview.getHolder());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void cameraButtonsWaitForTheStoragePermission() {
        // Camera stays granted; only storage is taken away for the screen built next.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FaceCertificateActivity asking = Robolectric.buildActivity(FaceCertificateActivity.class, started.intent).setup().get();
        asking.takePhotoButton.performClick();
        asking.findViewById(R.id.switch_button).performClick();
        asking.findViewById(R.id.flash_button).performClick();
        // None of the three buttons may create a preview while storage is denied.
        assertNull(asking.cameraPreview);
    }

    @Test
    @Config(shadows = {CameraTakingPhoto.class, OneFace.class})
    public void oneFaceIsUploadedAndAnsweredToThePage() throws Exception {
        face.takePhotoButton.performClick();
        // Runs the work the capture posted to the main thread before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, face.showPhoto.getVisibility());
        assertEquals(View.VISIBLE, face.uploadButton.getVisibility());
        assertEquals(face.getString(R.string.face_succe), ShadowToast.getTextOfLatestToast());

        face.uploadButton.performClick();
        Media.await(() -> face.isFinishing());
        assertTrue(ShadowToast.showedToast(face.getString(R.string.saveSuccess)));
        // The page is answered even for RESULT_CANCELED with no data, so the answer does not come
        // from the result intent.
        shadowOf(web).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        String js = page.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("onFace(["));
        // Drops "onFace([" and the last two characters "])":
        // onFace([{"ossKey":"crm/ORG001/x.jpg"}]) leaves the object.
        JSONObject uploaded = new JSONObject(js.substring("onFace([".length(), js.length() - 2));
        assertTrue(uploaded.getString("ossKey").startsWith("crm/ORG001/"));
    }

    @Test
    public void noFaceRetakesAndTheButtonsWork() {
        face.takePhotoButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(face.getString(R.string.face_nosucce), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, face.takePhotoButton.getVisibility());
        assertEquals(View.GONE, face.uploadButton.getVisibility());
        // capturing must be false again so another photo can be taken.
        assertFalse(face.capturing);

        face.switchButton.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // flashOn is static; comparing before and after holds whatever state earlier tests left.
        boolean flash = CameraPreviewMpm.flashOn;
        face.flashButton.performClick();
        assertNotEquals(flash, CameraPreviewMpm.flashOn);

        // Set to a non-empty value so the check below can see cancel clear it.
        NetworkConfig.faceUploadResult = "{}";
        face.cancelButton.performClick();
        assertTrue(face.isFinishing());
        assertEquals("", NetworkConfig.faceUploadResult);
    }
}
