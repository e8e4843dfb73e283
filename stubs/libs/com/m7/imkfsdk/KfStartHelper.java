/*
 * Plain stand-in for the 7moor customer-service chat SDK's starter (com.m7.imkfsdk.KfStartHelper), which the
 * Maven registry does not serve; written from the app's call (NativeApis). The chat SDK is not part of this
 * build, so initSdkChat opens no chat: it logs the request and tells the user in a short Toast.
 */
package com.m7.imkfsdk;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class KfStartHelper {

    private static final String TAG = "KfStartHelper";

    private final Activity activity;

    public KfStartHelper(Activity activity) {
        this.activity = activity;
    }

    public void initSdkChat(String accessId, String userName, String userId) {
        Log.i(TAG, "customer-service chat asked for accessId=" + accessId + " userId=" + userId + ": not in this build");
        Toast.makeText(activity, "在线客服暂不可用", Toast.LENGTH_SHORT).show();
    }
}
