/*
 * Holds one legacy Camera between surfaceCreated or resume and surfaceDestroyed or pause, and uses
 * a null camera field to mark it closed. openCamera sets the display orientation, focus and torch,
 * then starts the preview on this view's surface. takePicture hands the JPEG bytes to savePicture,
 * which rotates them, writes the file and records photoPath before the callback runs. The static
 * flashOn flag is shared by every instance and is reapplied each time a camera opens.
 */
package com.meltatec.crm.FaceCertification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import app.common.core.camera.preview.callback.ResultCallback;

/**
 * Live camera preview for the face photo, starting on the front camera. takePicture saves an
 * upright JPEG and reports "true"; getPhotoPath then gives its path.
 */
public class CameraPreviewMpm extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Whether the torch is on. The flash button's icon follows it.
     */
    public static boolean flashOn = false;

    /**
     * Null whenever no camera is held; every method that uses it checks this first.
     */
    private Camera camera;
    /**
     * Index passed to Camera.open; switchCamera cycles it through 0 to getNumberOfCameras() - 1.
     */
    private int cameraId;
    /**
     * Set only after a successful save; it stays null until the first save and keeps the last good
     * path when a later save fails.
     */
    private String photoPath;

    public CameraPreviewMpm(Context context) {
        super(context);
        // Falls back to camera 0 when no camera faces the front.
        cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        // The camera opens in surfaceCreated, once a surface exists to show the preview on.
        getHolder().addCallback(this);
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * Takes a picture, writes it to a file and reports "true", or "false" when it cannot be
     * written. The preview stops on the picture until restartPreview.
     */
    public void takePicture(final ResultCallback callback) {
        if (camera == null) {
            return;
        }
        // Only the JPEG callback is given; the two nulls skip the shutter and raw stages.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // savePicture sets photoPath before this call, so the callback can already read it
                // through getPhotoPath.
                callback.onResult(savePicture(data) ? "true" : "false");
            }
        });
    }

    private boolean savePicture(byte[] data) {
        // The sensor is mounted sideways: turning the picture by the camera's orientation makes
        // it upright on the portrait screen, which face detection needs.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // decodeByteArray gives null for bytes it cannot decode, which is reported as "false".
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        // For example, an orientation of 90 turns a 640x480 picture into a 480x640 one.
        matrix.postRotate(info.orientation);
        // Passing true filters the rotated pixels so they are smoothed rather than blocky.
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The millisecond time makes each name distinct, so earlier photos are kept and not
        // overwritten.
        File file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "face_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream even when the write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 90 out of 100.
            upright.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("CameraPreviewMpm", "photo not saved", e);
            return false;
        }
        photoPath = file.getPath();
        return true;
    }

    public void restartPreview() {
        if (camera != null) {
            // The preview stops after a picture is taken, so it has to be started again to show
            // live images.
            camera.startPreview();
        }
    }

    /**
     * Moves to the next camera, from front to back and round again.
     */
    public void switchCamera() {
        // With a single camera there is nothing to switch to, and the open camera is left running.
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        // The current camera must be released before another one can be opened.
        releaseCamera();
        // For example, with 2 cameras and id 1, (1 + 1) % 2 gives 0.
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        openCamera();
    }

    /**
     * Turns the torch on or off where the current camera has one.
     */
    public void toggleFlash() {
        // The flag flips even when no camera is open; openCamera applies it on the next open.
        flashOn = !flashOn;
        applyFlash();
    }

    private void applyFlash() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        String mode = flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // A camera without a flash reports null modes, and its parameters are then left as they
        // are.
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public void resume() {
        Surface surface = getHolder().getSurface();
        // Opens only once the surface is valid; otherwise surfaceCreated opens the camera later.
        if (camera == null && surface != null && surface.isValid()) {
            openCamera();
        }
    }

    public void pause() {
        releaseCamera();
    }

    private void openCamera() {
        try {
            // Camera.open throws a RuntimeException when the camera is busy or unavailable, and
            // the catch below handles it.
            camera = Camera.open(cameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // The preview of the front camera is mirrored, so it turns the other way.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // A front camera with orientation 270 gives (360 - 270) % 360 = 90; the modulo
                // turns 360 into 0 when the orientation is 0.
                camera.setDisplayOrientation((360 - info.orientation) % 360);
            } else {
                camera.setDisplayOrientation(info.orientation);
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous-picture focus is set only where the camera supports it; otherwise the
            // camera keeps its default focus.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Brings the shared flashOn state onto the camera that was just opened.
            applyFlash();
            // Throws IOException when the surface cannot be used, and the catch below handles it.
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("CameraPreviewMpm", "camera not opened", e);
            // Frees a camera that opened but failed at a later step, leaving the field null.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release.
            camera.stopPreview();
            camera.release();
            // Null marks the camera closed, so resume and surfaceCreated open it again.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview cannot outlive its surface, so the camera is freed here.
        releaseCamera();
    }
}
