/*
 * Asks for the camera permission and, once it is granted, starts the face certification screen for
 * a web page request. When invoked with true, it calls RxPermissions on the host activity and
 * passes each result to PermissionResultHandler. On grant, the handler saves the WebModel callback
 * and calls startActivityForResult with code 777. A denial that can be asked again shows a toast,
 * and a permanent denial opens the app settings.
 */
package com.meltatec.crm.jswebview

import android.Manifest.permission.CAMERA
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.network.NetworkConfig
import app.util.LoginNavigator
import app.util.ToastUtils
import com.meltatec.crm.FaceCertification.FaceCertificateActivity
import com.meltatec.crm.model.WebModel
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer

class CameraPermissionCallback(private val apis: NativeApis, private val webModel: WebModel) :
    (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        // A false argument skips the request entirely, so nothing is shown and no activity starts.
        if (result) {
            // Throws ClassCastException if the context held by apis is not an AppCompatActivity.
            val activity = apis.context as AppCompatActivity
            RxPermissions(activity)
                .requestEach(CAMERA)
                .subscribe(PermissionResultHandler(this))
        }
    }

    /**
     * Holds the outer callback so it can reach both its apis context and its webModel.
     */
    class PermissionResultHandler(private val owner: CameraPermissionCallback) : Consumer<Permission> {
        override fun accept(permission: Permission) {
            if (permission.granted) {
                // The page's callback is stored in NetworkConfig.faceCallback before the
                // certification screen starts.
                NetworkConfig.faceCallback = owner.webModel.callback
                val intent = Intent(owner.apis.context, FaceCertificateActivity::class.java)
                // 777 is the request code for the face certification result
                (owner.apis.context as AppCompatActivity).startActivityForResult(intent, 777)
            } else if (permission.shouldShowRequestPermissionRationale) {
                ToastUtils.showShortFormatted("拒绝权限申请")
            } else {
                // Permanently denied
                LoginNavigator.openAppSettings(owner.apis.context)
            }
        }
    }
}
