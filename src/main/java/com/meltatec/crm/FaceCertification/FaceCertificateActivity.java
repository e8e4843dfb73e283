/*
 * Takes a face photo through a camera preview, accepts it only if Android's FaceDetector finds
 * exactly one face, and uploads a compressed copy. initView wires the buttons and asks for storage
 * permissions, and only a granted result creates the preview view. The take-photo button works in
 * two passes: it captures, then clicks itself again so the face check runs, with the capturing
 * flag choosing the pass. An accepted photo's path is left in the static NetworkConfig fields,
 * where the upload button reads it to run saveImage, then compressImage's repeated Luban passes,
 * then the upload. Resume and pause are passed on to the preview once it exists.
 */
package com.meltatec.crm.FaceCertification;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bm.library.PhotoView;
import com.meltatec.crm.R;
import com.meltatec.crm.activity.PhotoSelect;
import com.meltatec.crm.activity.WebViewActivity;
import com.meltatec.crm.base.BaseActivity;
import com.meltatec.crm.model.GlideEngineModel;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.network.NetworkConfig;
import app.util.I18nUtils;
import app.util.LoginNavigator;
import app.util.PrefsUtils;
import app.util.StatusBarUtil;
import app.util.ToastUtils;

import app.common.core.camera.preview.CameraSupport;
import app.common.core.camera.preview.callback.ResultCallback;
import app.common.core.image.BitmapDecoder;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Most views are looked up in initView, but the preview and its layout are set only after the
 * permission grant, so handlers that can run earlier check cameraPreview for null.
 */
public class FaceCertificateActivity extends BaseActivity {

    /**
     * Assigned only in the permission-granted branch of requestCameraPermission; null before that.
     */
    public FrameLayout cameraPreviewLayout;

    public ImageView maskImage;

    public CameraPreviewMpm cameraPreview;

    private Uri uri = Uri.parse("");

    public Button remakeButton;//重新拍摄
    public Button uploadButton;//上传照片
    public Button cancelButton;
    public PhotoView showPhoto;//人脸识别通过后的图片预览

    public ProgressBar progressBar;

    public ImageView switchButton, flashButton, takePhotoButton;

    /**
     * True from a successful capture until the face check starts, and set again before the
     * rejection path clicks cancel so that cancel resets the screen instead of finishing.
     */
    public Boolean capturing = false;
    @SuppressLint("CheckResult")
    @Override
    public void initView() {
        // Returning here leaves every button without a listener and never requests permissions, so
        // no preview is ever created.
        if (CameraSupport.isSupported(this) == false) {
            Toast.makeText(this, "当前设备无法不支持相机！", Toast.LENGTH_SHORT).show();
            return;
        }
        StatusBarUtil.setStatusBarColor(this, R.color.share_text);
        StatusBarUtil.setStatusBarMode(this, false, false);

        takePhotoButton = findViewById(R.id.take_photo_button);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View view) {
                // No camera before the storage permission is granted.
                if (cameraPreview == null) {
                    return;
                }

                if (capturing) {
                    capturing = false;
                    // Cleared before the check so an acceptance from an earlier capture does not
                    // carry over to this one.
                    NetworkConfig.faceAccepted = false;
                    String prhoto = cameraPreview.getPhotoPath();
                    Log.i("返回路径", prhoto);
                    ToastUtils.showShort(getResources().getString(R.string.face_dete));
                    // The saved photo is decoded at a reduced size, with 600 and 800 passed as the
                    // bounds, so detection runs on a smaller bitmap; a null result skips the check
                    // entirely.
                    Bitmap bm = BitmapDecoder.decodeSampled(
                            GlideEngineModel.getRealFilePath(FaceCertificateActivity.this, Uri.parse(prhoto)),
                            600, 800);
                    if (bm != null) {
                        // The detector is sized to this bitmap and reports at most 3 faces; only a
                        // count of exactly 1 passes, so 0 faces or 2 faces both reject the photo.
                        int count = new FaceDetector(bm.getWidth(), bm.getHeight(), 3).findFaces(bm, new FaceDetector.Face[3]);
                        if (count != 1) {
                            NetworkConfig.faceAccepted = false;
                            maskImage.setImageResource(R.mipmap.im_zhiyinxian);
                            takePhotoButton.setImageResource(R.mipmap.take_button);
                            switchButton.setVisibility(View.VISIBLE);
                            maskImage.setVisibility(View.VISIBLE);
                            flashButton.setVisibility(View.VISIBLE);
                            ToastUtils.showLong(getResources().getString(R.string.face_nosucce));
                            cameraPreview.restartPreview();
                            // Setting capturing back to true makes the following cancel click take
                            // its reset branch, which clears the flag and restarts the preview
                            // again.
                            capturing = true;
                            cancelButton.performClick();
                        } else  {
                            NetworkConfig.faceAccepted = true;
                            // The upload button reads the accepted photo's path back from
                            // facePhotoPath.
                            NetworkConfig.facePhotoPath = prhoto;
                            maskImage.setVisibility(View.GONE);
                            switchButton.setVisibility(View.GONE);
                            flashButton.setVisibility(View.GONE);
                            ToastUtils.showLong(getResources().getString(R.string.face_succe));
                            cameraPreviewLayout.setVisibility(View.GONE);
                            showPhoto.setVisibility(View.VISIBLE);
                            showPhoto.setBackgroundColor(getResources().getColor(R.color.black));

                            showPhoto.setImageBitmap(bm);
                            showPhoto.setAdjustViewBounds(true);
                            takePhotoButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            remakeButton.setVisibility(View.VISIBLE);
                            uploadButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Second state: no photo is pending, so this tap takes a new picture.
                    cameraPreview.takePicture(new ResultCallback() {
                        @Override
                        public void onResult(String data) {
                            // The callback reports success as the string "true"; any other value
                            // leaves the flag and the controls unchanged.
                            if (data.equals("true")) {
                                capturing = true;
                                switchButton.setVisibility(View.GONE);
                                flashButton.setVisibility(View.GONE);
                                maskImage.setImageResource(0);
                                // Re-entering onClick with capturing now true runs the face check
                                // immediately, without a second tap.
                                takePhotoButton.performClick();
                            }
                        }
                    });
                }
            }
        });

        switchButton = findViewById(R.id.switch_button);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameraPreview == null) {
                    return;
                }
                cameraPreview.switchCamera();
            }
        });

        cancelButton = findViewById(R.id.cancle_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When capturing is false there is no pending photo to discard, so cancel leaves
                // the screen.
                if (capturing) {
                    capturing = false;
                    cameraPreview.restartPreview();
                    maskImage.setImageResource(R.mipmap.im_zhiyinxian);
                    takePhotoButton.setImageResource(R.mipmap.take_button);
                    takePhotoButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    switchButton.setVisibility(View.VISIBLE);
                    maskImage.setVisibility(View.VISIBLE);
                    flashButton.setVisibility(View.VISIBLE);
                    showPhoto.setVisibility(View.GONE);
                    cameraPreviewLayout.setVisibility(View.VISIBLE);
                    remakeButton.setVisibility(View.GONE);
                    uploadButton.setVisibility(View.GONE);
                } else {
                    // Leaving without an accepted photo clears faceUploadResult.
                    NetworkConfig.faceUploadResult = "";
                    finish();
                }
            }
        });

        flashButton = findViewById(R.id.flash_button);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameraPreview == null) {
                    return;
                }
                // The icon is chosen after the toggle, from the static flashOn flag, so it shows
                // the new flash state.
                cameraPreview.toggleFlash();

                flashButton.setImageResource(CameraPreviewMpm.flashOn ? R.mipmap.flash_open : R.mipmap.flash_close);
            }
        });

        maskImage = findViewById(R.id.mask_img);
        showPhoto = findViewById(R.id.show);
        showPhoto.enable();
        progressBar = findViewById(R.id.uploadProgressBar);
        remakeButton = findViewById(R.id.remake);
        uploadButton = findViewById(R.id.upload);
        remakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler has no null check; the remake button is shown only after an
                // accepted photo, which needs a preview.
                cameraPreview.restartPreview();
                maskImage.setImageResource(R.mipmap.im_zhiyinxian);
                takePhotoButton.setImageResource(R.mipmap.take_button);
                takePhotoButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
                maskImage.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.VISIBLE);
                showPhoto.setVisibility(View.GONE);
                cameraPreviewLayout.setVisibility(View.VISIBLE);
                remakeButton.setVisibility(View.GONE);
                uploadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar stays visible until the compression error handler hides it or
                // it is handed on to the upload call.
                progressBar.setVisibility(View.VISIBLE);
                // facePhotoPath holds the path stored at acceptance, which is turned back into a
                // file path here.
                String  reaPath = GlideEngineModel.getRealFilePath(FaceCertificateActivity.this, Uri.parse(NetworkConfig.facePhotoPath));
                saveImage(reaPath);
            }
        });
        requestCameraPermission();
    }

    @SuppressLint("CheckResult")
    public final void requestCameraPermission() {

        // requestEachCombined emits one result for both permissions, so one preview is added.
        new RxPermissions(this)
                .requestEachCombined(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(permission -> {
                    if (permission.granted) {
                        cameraPreviewLayout = findViewById(R.id.camera_preview_layout);
                        cameraPreview = new CameraPreviewMpm(this);

                        cameraPreviewLayout.addView(cameraPreview);
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        ToastUtils.showShort("拒绝权限申请,照片无法正常写入");
                        // Asking again after a rationale-eligible denial repeats the request until
                        // the user grants it or blocks further prompts.
                        requestCameraPermission();
                    } else {
                        // Once the system will no longer prompt, the only remaining route to the
                        // permissions is the app settings screen.
                        LoginNavigator.openAppSettings(this);
                    }
                });
    }

    public void saveImage(final String prhoto) {
        File file = new File(prhoto);
        // mkdir creates only the last missing directory level, not any missing parents above it.
        if (!file.getParentFile().exists()) {//如果文件夹不存在
            file.getParentFile().mkdir();//创建文件夹
        }
        compressImage(file);
    }

    /**
     * Compresses repeatedly until the output reports 30 KB or less, then uploads. For example,
     * "45.2 KB" gets another pass and "28 KB" is uploaded; a pass that no longer shrinks the file
     * uploads it as it is. A size string with neither "KB" nor "MB" leads to no upload.
     */
    public void compressImage(File source) {
        Luban.Builder builder = Luban.with(this);
        builder.load(source);
        // Luban passes files smaller than 30 KB through uncompressed, matching the 30 KB threshold
        // checked in onSuccess.
        builder.ignoreBy(30);
        builder.setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int index, File file) {
                String  fileSize = new PhotoSelect().getFileSizeText(file.getPath());
                if (fileSize.contains("KB")) {
                    String[] sizeParts = fileSize.split("KB");
                    // The text before "KB" is trimmed before parsing, so "45.2 KB" becomes 45.2.
                    float sizeKb = Float.valueOf(sizeParts[0].trim());
                    // 大于30KB时继续压缩，否则上传
                    if (sizeKb > 30 && file.length() < source.length()) {
                        compressImage(file);
                    } else {
                        // The progress bar shown by the upload click is passed along with the file
                        // and the locale tag from getLanguage.
                        WebViewActivity.Static.Companion.uploadFile(getLanguage(), file, FaceCertificateActivity.this, progressBar);
                    }
                } else if (fileSize.contains("MB")){
                    if (file.length() < source.length()) {
                        compressImage(file);
                    } else {
                        WebViewActivity.Static.Companion.uploadFile(getLanguage(), file, FaceCertificateActivity.this, progressBar);
                    }
                }
            }

            @Override
            public void onError(int index, Throwable e) {
                // Hiding the bar returns the screen to its idle state, so the upload button can be
                // tapped again.
                progressBar.setVisibility(View.GONE);
                ToastUtils.showShort("压缩失败");
            }
        });
        builder.launch();
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.facecertificate;
    }

    /**
     * The preview is created only after the permission grant, so resume and pause are forwarded
     * only when it exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cameraPreview != null) {
            cameraPreview.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraPreview != null) {
            cameraPreview.pause();
        }
    }

    /**
     * Reads the language chosen under the "morelang" preference and resolves it to the locale tag
     * sent with the upload.
     */
    public final String getLanguage() {
        String selectedLanguage = PrefsUtils.getString("morelang");
        return I18nUtils.resolveLocaleTag(this, selectedLanguage);
    }
}
