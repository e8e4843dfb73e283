/*
 * Builds a share Bundle of title, summary and link, adds the image in the form each target needs,
 * and hands the Bundle to a Tencent instance for the given app id. Every result goes to one shared
 * listener, which only logs it.
 */
package app.util;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares a link with title, summary and image to a QQ friend or to QZone through the QQ SDK.
 */
public class QqShareHelper {

    private static final String TAG = "QqShareHelper";

    /** type 0 shares to a QQ friend, 1 to QZone. imagePath is a local file or an image address. */
    public static void shareToQq(Activity activity, String appId, String imagePath, String title,
                                 String summary, String targetUrl, int type) {
        // A new Tencent instance is made for each share, from the application context.
        Tencent tencent = Tencent.createInstance(appId, activity.getApplicationContext());
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        // QZone takes the image-text type and images as a list; without an image the list stays
        // empty.
        if (type == 1) {
            params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
            ArrayList<String> images = new ArrayList<>();
            if (!TextUtils.isEmpty(imagePath)) {
                images.add(imagePath);
            }
            params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, images);
            tencent.shareToQzone(activity, params, LISTENER);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            if (!TextUtils.isEmpty(imagePath)) {
                // An existing file goes in as a local image; anything else goes in as an image
                // address.
                params.putString(new File(imagePath).isFile() ? QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL
                        : QQShare.SHARE_TO_QQ_IMAGE_URL, imagePath);
            }
            tencent.shareToQQ(activity, params, LISTENER);
        }
    }

    /** The share's outcome is only logged: the page is answered when the sheet closes. */
    private static final IUiListener LISTENER = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            Log.i(TAG, "share complete");
        }

        @Override
        public void onError(UiError error) {
            Log.w(TAG, "share failed: " + error.errorMessage);
        }

        @Override
        public void onCancel() {
            Log.i(TAG, "share cancelled");
        }
    };
}
