/*
 * Plain stand-in for the QQ SDK's entry point (com.tencent.tauth.Tencent), which the Maven registry does not
 * serve; written from the app's calls (LoginActivity, the QQ share helper). It keeps the app id, token and
 * open id it is given; every call that would need the QQ app logs what it was asked and answers the listener
 * with onError, since no QQ app or SDK is part of this build.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private static final String TAG = "Tencent";
    /** Error code and message of every call that needs the QQ app. */
    private static final int ERROR_QQ_NOT_AVAILABLE = -1;
    private static final String MESSAGE_QQ_NOT_AVAILABLE = "QQ is not available in this build";

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    /** expiresIn: the token's lifetime in seconds, as the sign-in answer gives it. */
    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    /**
     * Hands a QQ screen's activity result to the listener. No QQ screen is started by this stand-in, so a
     * result that comes back is a cancel or an error.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        // Any request code is taken and answered here, even one not started for QQ, while the SDK
        // handles only its own request codes.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(ERROR_QQ_NOT_AVAILABLE, MESSAGE_QQ_NOT_AVAILABLE, "request " + requestCode));
        }
        return true;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notAvailable("shareToQQ " + params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notAvailable("shareToQzone " + params, listener);
    }

    private static void notAvailable(String call, IUiListener listener) {
        Log.w(TAG, call + ": " + MESSAGE_QQ_NOT_AVAILABLE);
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_AVAILABLE, MESSAGE_QQ_NOT_AVAILABLE, call));
        }
    }
}
