/*
 * Handles a tap in the share sheet. It sends the page's title, description, link and file to QQ,
 * QQ Zone, a WeChat chat or WeChat Moments, then reports back to the page and closes the sheet.
 * onItemClick maps the tapped position onto one of four targets and calls QqShareHelper or
 * ShareHelper with the values given to the constructor. A QQ share without a file path runs only
 * after a JsPickFileProcess check and an RxPermissions storage request. Whatever happens, the
 * JavaScript callback is evaluated and the activity's share dialog is dismissed.
 */
package com.meltatec.crm.activity

import android.view.View
import android.widget.AdapterView

import com.meltatec.crm.R
import com.meltatec.crm.jswebview.JsPickFileProcess
import com.meltatec.crm.view.X5WebView

import app.util.LoginNavigator
import app.util.QqShareHelper
import app.util.ShareHelper
import app.util.ToastUtils

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * 分享监听
 */
class ShareDialogItemClickListener(
    private val webViewActivity: WebViewActivity,
    private val shareDesc: String?,
    private val shareTitle: String?,
    private val shareLink: String?,
    private val filePath: String?,
    private val callbackName: String?,
) : AdapterView.OnItemClickListener {

    /**
     * With a description, positions 0 to 3 map straight to the four targets; without one, a tap on
     * position 1 becomes 2 and shares to a WeChat chat. Any other value skips sharing but still
     * runs the callback and dismissal at the end.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Without a description the sheet lists only QQ (0) and WeChat (2), at positions 0 and 1.
        when (if (shareDesc == null) position * 2 else position) {

            /**分享到QQ*/
            0 -> {
                // With a file path the QQ share starts at once. The trailing 0 here and the 1 in
                // the QQ Zone case are the only difference between the two QQ calls.
                if (filePath != null) {
                    QqShareHelper.shareToQq(
                        webViewActivity,
                        "YOUR_QQ_APP_ID",
                        filePath,
                        shareTitle,
                        shareDesc,
                        shareLink,
                        0
                    )
                } else {
                    // The storage request starts only when this callback reports true. On false
                    // nothing is shared, yet the callback and dismissal below still run.
                    JsPickFileProcess().requestPermissions(1, webViewActivity) {
                        if (it) {
                            // requestEach emits one Permission per requested permission, so this
                            // subscriber runs once for the write permission and once for the read
                            // permission.
                            RxPermissions(webViewActivity).requestEach(
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE
                            ).subscribe { permissions: Permission ->
                                when {
                                    permissions.granted -> {// 用户已经同意该权限
                                        QqShareHelper.shareToQq(
                                            webViewActivity,
                                            "YOUR_QQ_APP_ID",
                                            filePath,
                                            shareTitle,
                                            shareDesc,
                                            shareLink,
                                            0
                                        )
                                    }

                                    permissions.shouldShowRequestPermissionRationale -> {// 用户拒绝了该权限，没有选中『不再询问』
                                        ToastUtils.showShortFormatted("拒绝权限申请,照片无法正常写入")
                                    }

                                    else -> {// 用户拒绝了该权限，并且选中『不再询问』
                                        // Once the user has refused for good the system prompt no
                                        // longer appears, so the app settings screen is opened
                                        // instead.
                                        LoginNavigator.openAppSettings(webViewActivity)
                                    }
                                }
                            }
                        }
                    }
                }

            }

            /**发布到qq空间*/
            1 -> if (filePath != null) {
                QqShareHelper.shareToQq(
                    webViewActivity,
                    "YOUR_QQ_APP_ID",
                    filePath,
                    shareTitle,
                    shareDesc,
                    shareLink,
                    1
                )
            } else {
                JsPickFileProcess().requestPermissions(1, webViewActivity) {
                    if (it) {
                        RxPermissions(webViewActivity).requestEach(
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE
                        ).subscribe { permissions ->
                            when {
                                permissions.granted -> {// 用户已经同意该权限
                                    QqShareHelper.shareToQq(
                                        webViewActivity,
                                        "YOUR_QQ_APP_ID",
                                        filePath,
                                        shareTitle,
                                        shareDesc,
                                        shareLink,
                                        1
                                    )
                                }

                                permissions.shouldShowRequestPermissionRationale -> {// 用户拒绝了该权限，没有选中『不再询问』
                                    ToastUtils.showShortFormatted("拒绝权限申请,照片无法正常写入")
                                }

                                else -> {// 用户拒绝了该权限，并且选中『不再询问』
                                    LoginNavigator.openAppSettings(webViewActivity)
                                }
                            }
                        }
                    }
                }
            }

            /**发送到微信好友*/
            2 -> {
                // WeChat sharing has no permission step and passes filePath as given. The 0 here
                // and the 1 in the Moments case select the target.
                ShareHelper.shareToWeChat(
                    webViewActivity,
                    "YOUR_WECHAT_APP_ID",
                    filePath,
                    shareTitle,
                    shareDesc,
                    shareLink,
                    0
                )
            }

            /**分享到微信朋友圈*/
            3 -> {
                ShareHelper.shareToWeChat(
                    webViewActivity,
                    "YOUR_WECHAT_APP_ID",
                    filePath,
                    shareTitle,
                    shareDesc,
                    shareLink,
                    1
                )
            }
        }
        // This runs as soon as the share is started, before any asynchronous permission result, so
        // the page is always told "true". For example, a callbackName of onShared gives
        // onShared("true").
        webViewActivity.findViewById<X5WebView>(R.id.webView).evaluateJavascript("$callbackName(\"true\")", EmptyValueCallback)
        // shareDialog must be set on the activity before this listener fires, or the !! throws.
        webViewActivity.shareDialog!!.dismiss()
    }
}
