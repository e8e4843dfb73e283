/*
 * Part of the plain stand-in for the QQ SDK (com.tencent.connect), written from the app's calls
 * (LoginActivity): QQ user info needs the QQ service, which is not part of this build, so the listener gets
 * onError.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not available in this build", "getUserInfo"));
    }
}
